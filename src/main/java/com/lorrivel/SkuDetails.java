/*
 * Parses a JSON product description into string fields, keeping the raw JSON and the item type
 * passed in; keys that are absent do not throw because optString supplies a default, while
 * malformed JSON makes the constructor throw JSONException.
 */
package com.lorrivel;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    String itemType;
    String json;
    String productId;
    String type;
    String price;
    String title;
    String description;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        this.itemType = itemType;
        json = jsonSkuDetails;
        JSONObject o = new JSONObject(json);
        productId = o.optString("productId");
        type = o.optString("type");
        price = o.optString("price");
        title = o.optString("title");
        description = o.optString("description");
    }

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return String.format("SkuDetails: type = %s, SKU = %s, title = %s, price = %s, description = %s", itemType, productId, title, price, description);
    }

}
