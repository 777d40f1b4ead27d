/*
 * Holds one store purchase: the constructor parses the JSON text once, keeps the raw text for
 * toString and copies productId and developerPayload into the fields that the getters return.
 */
package com.lorrivel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase returned by the store, parsed from its JSON like SkuDetails.
 */
public class Purchase {
    String itemType;
    String json;
    String sku;
    String developerPayload;

    public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        this.itemType = itemType;
        json = jsonPurchaseInfo;
        // Malformed JSON throws JSONException here, so no Purchase is made; optString does not
        // throw on a missing key.
        JSONObject o = new JSONObject(json);
        sku = o.optString("productId");
        developerPayload = o.optString("developerPayload");
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Override
    public String toString() {
        return "Purchase: type = " + itemType + ", " + json;
    }
}
