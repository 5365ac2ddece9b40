/*
 * Reads a product's details JSON into a product id and a price; if either key is missing, or the
 * text isn't JSON, the constructor throws JSONException.
 */
package net.mivatix.loopine.util;

import org.json.JSONException;
import org.json.JSONObject;

// A product's details, read from the store's details.
public class SkuDetails {

    final String mSku;
    final String mPrice;

    SkuDetails(String details) throws JSONException {
        JSONObject json = new JSONObject(details);
        mSku = json.getString("productId");
        mPrice = json.getString("price");
    }

    public String getPrice() {
        return mPrice;
    }
}
