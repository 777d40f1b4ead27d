/*
 * The store billing connection: setup and purchases report back through listeners, while
 * queryInventory returns its result directly and signals failure by throwing IabException.
 */
package com.lorrivel;

import android.app.Activity;
import android.content.Intent;

import com.belmenix.library.inappbase.IabException;

import java.util.List;

/**
 * The connection to the store's billing service.
 */
interface BillingHelper {
    void startSetup(SetupListener listener);

    Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException;

    void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener, String developerPayload);

    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    void dispose();
}
