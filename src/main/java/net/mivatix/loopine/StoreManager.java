/*
 * Keeps the in-app unlock purchase state and bridges Google Play billing to native game code.
 * onCreate restores the saved flag, then starts the billing helper. When setup succeeds, it
 * registers for purchase-update broadcasts and queries the inventory, including price details for
 * the unlock SKU. A purchase started by makePurchase comes back through
 * AppActivity.onActivityResult into handleActivityResult and then the purchase listener. Results
 * reach native code through the nativeOn methods, posted to the GL thread. Purchase state lives in
 * static fields read by static getters, while the helper and receiver belong to the single
 * instance that onDestroy releases.
 */
package net.mivatix.loopine;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.mivatix.loopine.util.IabBroadcastReceiver;
import net.mivatix.loopine.util.IabHelper;
import net.mivatix.loopine.util.IabResult;
import net.mivatix.loopine.util.Inventory;
import net.mivatix.loopine.util.Purchase;
import net.mivatix.loopine.util.SkuDetails;

public class StoreManager implements IabBroadcastReceiver.IabBroadcastListener {

    static final String TAG = StoreManager.class.getSimpleName();

    // Base64-encoded RSA public key used by the billing helper to verify purchases.
    private static final String base64EncodedPublicKey =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAuI2FtLX3xNJ/XxUHsSkAm"
            + "G+jdBo7If0PEoXc3fSU+K0wZN2SmI1wXVHBDANyE4bC9NpvtksmR25JyVWsHtykqz"
            + "V914yhDV9FFdj3D8SRnEUVXpI7Ad69EVqKJ4P6cnKLTaicjnTIHyEwmLHrSAlyhAu"
            + "hzi9iyxaO4wlkrmwxRJ5FwtGGJiOop0FkpfEdv9Z+qTY1Kb5qb5QtnNUzEA887Kan"
            + "wMM2b6zw3GPtWbLWHxfOkHGzQKN17lPIse2/VOS9IaNXpKqGmubW/iOw9brzWrnxF"
            + "j0Yy2OQ63BK/Sl2e/UzY7p/uPEU7KXrnRqYjXobT5FGvCSqokFbTNTyeyBk4QIDAQAB";

    /**
     * Becomes true only after an inventory query succeeds and is never reset to false.
     */
    private static boolean mCanMakePurchases = false;
    private static Inventory mInventory;
    /**
     * Restored from preferences by loadData and set by the inventory query or a finished unlock
     * purchase; AdManager reads it to decide whether to load and show ads.
     */
    private static boolean mPurchasedUnlock = false;
    private static StoreManager mStoreManager;

    public static StoreManager getInstance() {
        if (mStoreManager == null) {
            mStoreManager = new StoreManager();
        }
        return mStoreManager;
    }

    public void onCreate() {
        try {
            setupBilling();
        } catch (Exception e) {
            Log.d(TAG, "Exception: Problem setting up in-app billing! " + e);
        }
    }

    public void onDestroy() {
        if (mBroadcastReceiver != null) {
            try {
                AppActivity.getContext().unregisterReceiver(mBroadcastReceiver);
                // Cleared only after a successful unregister; the catch leaves the field as it
                // was.
                mBroadcastReceiver = null;
            } catch (IllegalArgumentException e) {
                // The receiver is not registered; nothing to undo.
            }
        }
        if (mHelper != null) {
            mHelper.disposeWhenFinished();
            // Nulling the helper makes every pending listener below return early, so callbacks
            // that arrive after teardown do nothing.
            mHelper = null;
        }
    }

    public boolean handleActivityResult(int i_request_code, int i_result_code, Intent i_data) {
        try {
            if (mHelper == null) {
                // Before setup or after onDestroy there is no helper, so AppActivity passes the
                // result on to its superclass.
                return false;
            }
            return mHelper.handleActivityResult(i_request_code, i_result_code, i_data);
        } catch (Exception e) {
            Log.d(TAG, "Exception: Problem handling activity result. " + e);
        }
        return false;
    }

    // Load the saved purchase state and start the in-app billing setup.
    private void setupBilling() {
        // Loading the flag first, synchronously, lets AdManager see a saved unlock before Play
        // responds.
        loadData();
        mHelper = new IabHelper(AppActivity.getInstance(), base64EncodedPublicKey);
        mHelper.enableDebugLogging(false);

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Log.d(TAG, "Problem setting up in-app billing: " + result);
                    return;
                }

                // Setup completes asynchronously, so onDestroy may already have disposed the
                // helper; registering the receiver then would outlive the teardown.
                if (mHelper == null) {
                    return;
                }

                mBroadcastReceiver = new IabBroadcastReceiver(StoreManager.this);
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                AppActivity.getContext().registerReceiver(mBroadcastReceiver, broadcastFilter);

                // Add the items to query for.
                List<String> additionalSkuList = new ArrayList<String>();
                additionalSkuList.add(SKU_UNLOCK);
                Log.d(TAG, "Setup successful. Querying inventory.");
                try {
                    // Passing true with the SKU list asks for SKU details as well, which
                    // getPurchasePrice later reads from mInventory; the catch covers another
                    // helper operation still running.
                    mHelper.queryInventoryAsync(true, additionalSkuList, null, mGotInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    Log.d(TAG, "Error querying inventory. Another async operation in progress.");
                }
            }
        });
    }

    // When we receive the complete list of purchases (these are pulled from Google Play):
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            try {
            if (mHelper == null) {
                return;
            }

            if (result.isFailure()) {
                Log.d(TAG, "Failed to query inventory: " + result);
                return;
            }

            // A failed query returns above and leaves mInventory and both flags untouched.
            mCanMakePurchases = true;

            // Update the UI on receiving store data.
            mInventory = inventory;
            onProductsFetchedSucceeded();

            List<String> list_of_items_to_consume = new ArrayList<String>(); // Items that will be removed (if already purchased) and allowed for repurchasing.
            for (String consumable_item_str : list_of_items_to_consume) {
                Purchase consumable_item = inventory.getPurchase(consumable_item_str);
                if (consumable_item != null && verifyDeveloperPayload(consumable_item)) {
                    mHelper.consumeAsync(inventory.getPurchase(consumable_item_str), mConsumeFinishedListener);
                }
            }

            // The guard keeps native code from hearing about an unlock it already has: with a
            // saved true flag, a later query that finds the purchase sends nothing. This path
            // updates only the in-memory flag; saveData is not called here.
            if (!mPurchasedUnlock && inventory.hasPurchase(SKU_UNLOCK)) {
                mPurchasedUnlock = true;
                onPurchaseSucceeded();
            }
            } catch (Exception e) {
                Log.d(TAG, "Exception: onQueryInventoryFinished: " + e);
            }
        }
    };

    // Listens for broadcasts when in-app inventory is modified via another application.
    IabBroadcastReceiver mBroadcastReceiver = null;
    @Override
    public void receivedBroadcast() {
        Log.d(TAG, "Received broadcast notification. Querying inventory.");
        try {
            // Run by the registered broadcast, it repeats the query with the same listener, so a
            // purchase made elsewhere updates mInventory and the unlock flag.
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.d(TAG, "Error querying inventory. Another async operation in progress.");
        }
    }

    public void launchPurchase(String i_item_name) {
        try {
            if (mHelper == null) {
                return;
            }

            String payload = ""; // Use this for security measure so when we receive the purchase response we know the payload is identical.

            // RC_REQUEST tags the result that later comes back through handleActivityResult; if
            // the launch throws, the exception is logged and no native callback fires.
            mHelper.launchPurchaseFlow(AppActivity.getInstance(), i_item_name, RC_REQUEST, mPurchaseFinishedListener, payload);
        } catch (Exception e) {
            Log.d(TAG, "Exception: launchPurchase: " + e);
        }
    }

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            try {
                if (mHelper == null) {
                    return;
                }

                if (result.isFailure()) {
                    // A user cancel is kept apart from other failures so native code can react
                    // differently.
                    if (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED) {
                        onPurchaseCancelled();
                    } else {
                        onPurchaseFailed();
                    }
                    return;
                }

                if (!verifyDeveloperPayload(purchase)) {
                    Log.d(TAG, "Error purchasing. Authenticity verification failed.");
                    onPurchaseFailed();
                    return;
                }

                // A successful purchase of any other SKU falls through with no flag change and no
                // native callback.
                if (purchase.getSku().equals(SKU_UNLOCK)) {
                    mPurchasedUnlock = true;

                    // Saving before notifying means a restart restores the unlock through
                    // loadData.
                    saveData();
                    onPurchaseSucceeded();
                    return;
                }
            } catch (Exception e) {
                Log.d(TAG, "Exception: onIabPurchaseFinished: " + e);
            }
        }
    };

    // Called when consumption is complete.
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {

            try {
                if (mHelper == null) {
                    return;
                }

                // On success this saves the current flag and reports a purchase success; it does
                // not change the flag itself.
                if (result.isSuccess()) {

                    saveData();
                    onPurchaseSucceeded();
                } else {
                    onPurchaseFailed();
                }
            } catch (Exception e) {
                Log.d(TAG, "Exception: onConsumeFinished: " + e);
            }
        }
    };

    public void onProductsFetchedSucceeded() {

        // runOnGLThread comes from the cocos2d-x activity, so the native handler runs on the
        // game's GL thread rather than on the billing callback's thread.
        AppActivity.getInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnProductsFetchedSucceeded();
            }
        });
    }

    public void onPurchaseSucceeded() {

        AppActivity.getInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnPurchaseSucceeded();
            }
        });
    }

    public void onPurchaseFailed() {

        AppActivity.getInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnPurchaseFailed();
            }
        });
    }

    public void onPurchaseCancelled() {

        AppActivity.getInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnPurchaseCancelled();
            }
        });
    }

    boolean verifyDeveloperPayload(Purchase p) {
        return true; // All purchases are accepted.
    }

    /**
     * Keeps the purchase flow's result apart from the ad error dialog's request code 1 in
     * onActivityResult.
     */
    static final int RC_REQUEST = 10001; // request code for the purchase flow
    static final String SKU_UNLOCK = "net.mivatix.loopine.unlock";

    // Helper object used for connecting to the in-app store via Google Play.
    IabHelper mHelper = null;

    private static native void nativeOnProductsFetchedSucceeded();

    private static native void nativeOnPurchaseFailed();

    private static native void nativeOnPurchaseCancelled();

    private static native void nativeOnPurchaseSucceeded();

    public static boolean canMakePurchases() {
        return mCanMakePurchases;
    }

    public static void loadStore() {
    }

    public static void makePurchase(String item_name)
    {
        // Delegates to the singleton, creating it if needed; with no helper yet, the call does
        // nothing.
        getInstance().launchPurchase(item_name);
    }

    public static String getPurchasePrice(String item_name) {
        // Returns the store's price string, or an empty string when the inventory has not loaded,
        // the SKU has no details, or the lookup throws.
        try {
            if (mInventory != null) {
                SkuDetails skuDetails = mInventory.getSkuDetails(item_name);
                if (skuDetails != null) {
                    return skuDetails.getPrice();
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception: Problem getting purchase price! " + e);
        }
        return "";
    }

    public static boolean getPurchasedUnlock() {
        return mPurchasedUnlock;
    }

    void saveData() {
        // Uses the preferences file "AppActivity" with the SKU string as the key; apply writes to
        // disk in the background.
        SharedPreferences.Editor spe = AppActivity.getInstance().getSharedPreferences("AppActivity", Context.MODE_PRIVATE).edit();
        spe.putBoolean(SKU_UNLOCK, mPurchasedUnlock);
        spe.apply();
    }

    void loadData() {
        SharedPreferences sp = AppActivity.getInstance().getSharedPreferences("AppActivity", Context.MODE_PRIVATE);
        // Defaults to false when nothing has been saved yet.
        mPurchasedUnlock = sp.getBoolean(SKU_UNLOCK, false);
    }
}
