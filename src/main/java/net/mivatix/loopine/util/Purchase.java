/*
 * Reads the store's purchase JSON into a product id and a purchase token; a missing productId
 * throws JSONException, and a missing token gives an empty string.
 */
package net.mivatix.loopine.util;

import org.json.JSONException;
import org.json.JSONObject;

// A purchase, read from the store's purchase data.
public class Purchase {

    final String mSku;
    final String mToken;

    Purchase(String purchaseData) throws JSONException {
        JSONObject json = new JSONObject(purchaseData);
        mSku = json.getString("productId");
        mToken = json.optString("purchaseToken");
    }

    public String getSku() {
        return mSku;
    }
}
