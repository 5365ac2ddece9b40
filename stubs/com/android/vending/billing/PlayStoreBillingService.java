// Stand-in for the Play Store's billing service (the Play Store isn't here). It sells the in-app products
// and prices it is given, and owns nothing until a test's own call to own().
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayStoreBillingService extends IInAppBillingService.Stub {

    private final Context mContext;
    private final Map<String, String> mPrices;
    private final ArrayList<String> mPurchaseData = new ArrayList<String>();
    private final ArrayList<String> mSignatures = new ArrayList<String>();

    public PlayStoreBillingService(Context context, Map<String, String> prices) {
        mContext = context;
        mPrices = prices;
    }

    public void own(String purchaseData, String signature) {
        mPurchaseData.add(purchaseData);
        mSignatures.add(signature);
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 && "inapp".equals(type) ? 0 : 3; // OK, or billing unavailable
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (mPrices.containsKey(sku)) {
                // Details hold only productId and price; the Play Store's own details JSON also
                // carries fields such as type, title and description.
                details.add("{\"productId\":" + JSONObject.quote(sku)
                        + ",\"price\":" + JSONObject.quote(mPrices.get(sku)) + "}");
            }
        }
        Bundle bundle = response(0);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (!mPrices.containsKey(sku)) {
            return response(4); // item unavailable
        }
        Intent purchaseScreen = new Intent("com.android.vending.billing.PURCHASE")
                .setPackage("com.android.vending").putExtra("sku", sku);
        Bundle bundle = response(0);
        bundle.putParcelable("BUY_INTENT",
                PendingIntent.getActivity(mContext, 0, purchaseScreen, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = response(0);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", mPurchaseData);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", mSignatures);
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (int i = 0; i < mPurchaseData.size(); i++) {
            try {
                if (purchaseToken.equals(new JSONObject(mPurchaseData.get(i)).optString("purchaseToken"))) {
                    mPurchaseData.remove(i);
                    mSignatures.remove(i);
                    return 0;
                }
            } catch (JSONException e) {
                // Not a purchase that it can read: it isn't the one to consume.
            }
        }
        return 8; // item not owned
    }
}
