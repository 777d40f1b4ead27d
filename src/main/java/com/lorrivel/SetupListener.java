/*
 * Callback that receives the outcome of billing setup as a PurchaseResult.
 */
package com.lorrivel;

public interface SetupListener {
    void onSetupFinished(PurchaseResult result);
}
