/*
 * Binds to the Play Store's billing service, then queries owned purchases and product details,
 * launches purchases and consumes them, and reports each outcome to a listener as an IabResult.
 * startSetup must come first, because the other operations only have a service to call once its
 * connection callback sets mService. flagStartAsync marks each async operation by name, and
 * flagEndAsync clears it before the listener runs, so a listener may start the next operation. A
 * purchase spans two calls: launchPurchaseFlow opens the store's screen and leaves the flag set,
 * and handleActivityResult ends the flag when it gets the activity's result. disposeWhenFinished
 * unbinds at once or, while an operation runs, after that operation ends.
 */
package net.mivatix.loopine.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

// Talks to the Play Store's billing service (version 3) for in-app products. One async operation runs at
// a time, on the main looper. A purchase counts only when its signature verifies against the app's key.
public class IabHelper {

    /**
     * Response codes the store itself returns; only these two are compared against here.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /**
     * The helper's own failure codes are negative, which keeps them apart from the store's codes,
     * which are zero or above.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    static final String TAG = "IabHelper";
    static final int API_VERSION = 3;
    static final String ITEM_TYPE_INAPP = "inapp";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Async work is posted here, so it runs on the main thread after the calling method has
     * returned, and listeners are called there too.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;

    /**
     * Null until onServiceConnected runs, and null again after a disconnect or a dispose.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * True only when bindService succeeded, which is the case where unbindService must be called
     * on dispose.
     */
    private boolean mBound = false;

    /**
     * Name of the running async operation, or null when none runs; flagStartAsync refuses to start
     * a second while this is set.
     */
    private String mAsyncOperation = null;
    /**
     * Set when disposal is asked for during an operation; flagEndAsync then finishes the disposal.
     */
    private boolean mDisposeAfterAsync = false;

    // The products of the last query, queried again by queryInventoryAsync(listener).
    private List<String> mItemSkus;

    /**
     * Request code and listener of the purchase in flight; handleActivityResult acts only on a
     * result whose code matches while a listener is set.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        // The application context outlives any Activity, and the same context does both the bind
        // and the unbind.
        mContext = context.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * The listener hears back either synchronously, when the bind can't happen, or later from
     * onServiceConnected with the result of isBillingSupported.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // mBound stays true after a disconnect, so a later dispose still unbinds.
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                int response;
                try {
                    response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                // Any code but 0, IABHELPER_REMOTE_EXCEPTION included, gets the "isn't supported"
                // message.
                listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                        ? "Setup successful." : "In-app billing v3 isn't supported."));
            }
        };
        // setPackage makes the intent explicit, which bindService requires from Android 5.0 on.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        // bindService is tried only when some service resolves for the intent; otherwise mBound is
        // false without a bind attempt.
        mBound = !mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()
                && mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        if (!mBound) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * While an operation runs, this only sets the flag and returns; flagEndAsync calls it again
     * once that operation ends.
     */
    public void disposeWhenFinished() {
        if (mAsyncOperation != null) {
            mDisposeAfterAsync = true;
            return;
        }
        if (mBound) {
            mContext.unbindService(mServiceConn);
            mBound = false;
        }
        mService = null;
        mPurchaseListener = null;
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        // For example, calling consumeAsync while a query runs throws "Can't start consume:
        // refresh inventory is in progress."
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start " + operation + ": " + mAsyncOperation
                    + " is in progress.");
        }
        mAsyncOperation = operation;
        if (mDebugLog) {
            Log.d(TAG, "Starting " + operation);
        }
    }

    private void flagEndAsync() {
        mAsyncOperation = null;
        // Completes a disposal that was deferred while the operation ran.
        if (mDisposeAfterAsync) {
            disposeWhenFinished();
        }
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // Repeats the last query with its SKU list; before any call to the four-argument form that
        // list is null, so only owned products' details are asked for.
        queryInventoryAsync(true, mItemSkus, null, listener);
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
            List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        flagStartAsync("refresh inventory");
        // Kept for the one-argument overload, which queries these SKUs again.
        mItemSkus = moreItemSkus;
        // The listener gets the inventory even on failure, filled as far as the query got before
        // the error.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                int response;
                try {
                    response = queryInventory(inventory, querySkuDetails, moreItemSkus);
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                } catch (JSONException e) {
                    response = IABHELPER_BAD_RESPONSE;
                }
                // Cleared before the listener runs, so the listener can start another operation.
                flagEndAsync();
                listener.onQueryInventoryFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                        ? "Inventory refresh successful." : "Error refreshing inventory."), inventory);
            }
        });
    }

    // Adds the owned purchases whose signatures verify, then the details of those and of moreSkus.
    private int queryInventory(Inventory inventory, boolean querySkuDetails, List<String> moreSkus)
            throws RemoteException, JSONException {
        // A null continuation token asks for the first page only; no later page is requested.
        Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
        int response = getResponseCode(owned);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            return response;
        }
        // The two lists run in parallel: signature i belongs to purchase data i.
        List<String> purchaseData = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        ArrayList<String> skus = new ArrayList<String>();
        for (int i = 0; i < purchaseData.size(); i++) {
            // An unverified purchase is logged and left out, so hasPurchase stays false for its
            // SKU and the query still reports OK.
            if (!verifyPurchase(purchaseData.get(i), signatures.get(i))) {
                Log.w(TAG, "Purchase signature verification failed; not adding " + purchaseData.get(i));
                continue;
            }
            Purchase purchase = new Purchase(purchaseData.get(i));
            // Keyed by SKU, so a second purchase of the same SKU replaces the first.
            inventory.mPurchaseMap.put(purchase.getSku(), purchase);
            skus.add(purchase.getSku());
        }
        if (!querySkuDetails) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        // Extra SKUs are merged without duplicates: with "a" owned and moreSkus ["a", "b"], the
        // details query asks for ["a", "b"].
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skus.contains(sku)) {
                    skus.add(sku);
                }
            }
        }
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", skus);
        Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
        response = getResponseCode(details);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            return response;
        }
        // Each detail JSON is parsed in turn; a JSONException escapes and the async caller reports
        // IABHELPER_BAD_RESPONSE, with the details read before it kept.
        for (String json : details.getStringArrayList("DETAILS_LIST")) {
            SkuDetails skuDetails = new SkuDetails(json);
            inventory.mSkuMap.put(skuDetails.mSku, skuDetails);
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        flagStartAsync("launch purchase flow");
        // Stands when there is no service; the result replaces it once the store answers.
        IabResult failure = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing isn't set up.");
        try {
            if (mService != null) {
                Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
                        ITEM_TYPE_INAPP, extraData);
                int response = getResponseCode(buyIntentBundle);
                failure = new IabResult(response, "Unable to buy " + sku + ".");
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    // Stored before the store's screen starts, so handleActivityResult can match
                    // the result that comes back.
                    mRequestCode = requestCode;
                    mPurchaseListener = listener;
                    activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode,
                            new Intent(), 0, 0, 0);
                    // Returns with the operation still flagged; handleActivityResult ends it.
                    return;
                }
            }
        } catch (IntentSender.SendIntentException | RemoteException e) {
            failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to start the purchase: " + e);
        }
        // Every failure path ends here: the operation is cleared and the listener is told
        // synchronously, with a null purchase.
        mPurchaseListener = null;
        flagEndAsync();
        listener.onIabPurchaseFinished(failure, null);
    }

    // Ends the purchase flow with the store's answer; false when the result isn't the purchase's.
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result for another request code, or one with no purchase pending, is ignored and
        // leaves the purchase operation running; a test sends request code 1 to check this.
        if (mPurchaseListener == null || requestCode != mRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        flagEndAsync();

        IabResult result;
        Purchase purchase = null;
        // Cancellation is checked first, so a cancelled result with null data still counts as
        // cancelled.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User cancelled.");
        } else if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "No data in the purchase result.");
        } else {
            // Extras with no RESPONSE_CODE count as OK in getResponseCode.
            int response = getResponseCode(data.getExtras());
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            // The store's code wins when it isn't OK: RESULT_OK with RESPONSE_CODE 6 yields
            // response 6, while another result code with code 0 yields IABHELPER_BAD_RESPONSE.
            if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
                result = new IabResult(response != BILLING_RESPONSE_RESULT_OK
                        ? response : IABHELPER_BAD_RESPONSE, "Problem purchasing item.");
            } else if (purchaseData == null || signature == null || !verifyPurchase(purchaseData, signature)) {
                result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Purchase signature verification failed.");
            } else {
                try {
                    purchase = new Purchase(purchaseData);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse the purchase data.");
                }
            }
        }
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        flagStartAsync("consume");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                int response;
                try {
                    // The purchase's token picks what is consumed; the store's code is passed to
                    // the listener as it comes.
                    response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.mToken);
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                flagEndAsync();
                listener.onConsumeFinished(purchase, new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                        ? "Consumed " + purchase.getSku() + "." : "Error consuming " + purchase.getSku() + "."));
            }
        });
    }

    private static int getResponseCode(Bundle bundle) {
        // A null bundle, a missing key or a value that isn't a Number gives OK: a bundle holding
        // the Integer 6 gives 6, and an empty bundle gives 0.
        Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        return code instanceof Number ? ((Number) code).intValue() : BILLING_RESPONSE_RESULT_OK;
    }

    // SHA1withRSA over the purchase data, against the app's base64 X.509 RSA public key.
    private boolean verifyPurchase(String purchaseData, String signature) {
        // The key is decoded on every call; bad base64 in the key or in the signature makes
        // Base64.decode throw IllegalArgumentException, which gives false.
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
            // The UTF-8 bytes are verified exactly as the store sent them, so the string must not
            // be reformatted before this call.
            verifier.update(purchaseData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.w(TAG, "Signature verification failed: " + e);
            return false;
        }
    }
}
