/*
 * Callback that receives the outcome of a purchase flow together with its purchase.
 */
package com.lorrivel;

public interface PurchaseListener {
    void onPurchaseFinished(PurchaseResult result, Purchase purchase);
}
