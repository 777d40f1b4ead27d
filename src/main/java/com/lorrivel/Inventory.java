package com.lorrivel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The store's answer to an inventory query: SKU details and the owned purchases, by SKU.
 */
public class Inventory {
    HashMap<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();
    HashMap<String, Purchase> purchases = new HashMap<String, Purchase>();

    /** Null when the SKU is unknown */
    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(purchases.values());
    }
}
