/*
 * Billing setup lifecycle states, read and written under PurchaseHelper's lock.
 */
package com.lorrivel;

enum SetupState {
    NULL,
    INITIALIZING,
    READY,
    ERROR
}
