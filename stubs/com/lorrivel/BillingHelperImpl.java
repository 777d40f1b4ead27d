package com.lorrivel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.belmenix.library.inappbase.IabException;

import java.util.List;

/**
 * Stand-in for the app store's billing service, which can't be had here: it answers "billing
 * unavailable" (response 3) at once, on the calling thread, and never makes anything owned.
 */
class BillingHelperImpl implements BillingHelper {
    private static final int BILLING_UNAVAILABLE = 3;
    private static final String MESSAGE = "Billing service unavailable";

    BillingHelperImpl(Context context, String publicKey) {
    }

    @Override
    public void startSetup(SetupListener listener) {
        listener.onSetupFinished(new PurchaseResult(BILLING_UNAVAILABLE, MESSAGE));
    }

    @Override
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        throw new IabException(new PurchaseResult(BILLING_UNAVAILABLE, MESSAGE));
    }

    @Override
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener, String developerPayload) {
        listener.onPurchaseFinished(new PurchaseResult(BILLING_UNAVAILABLE, MESSAGE), null);
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void dispose() {
    }
}
