/*
 * Loads and shows one shared full-screen interstitial ad unless the unlock purchase is held.
 * onCreate checks that Play services are available, creates the ad, starts loading it, and
 * requests a new ad each time one is closed. If services are missing but fixable, it shows the
 * platform's error dialog instead. showAd hands the loaded check and the display to the UI thread.
 * The StoreManager unlock flag is checked at each entry, so ads stop loading and showing once it
 * turns true.
 */
package net.mivatix.loopine;

import android.app.Dialog;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class AdManager {

    private static final String TAG = AdManager.class.getSimpleName();

    private String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    private static AdManager mAdManager;

    /**
     * Stays null when the unlock was already held at startup or Play services were unavailable,
     * which makes showAd return false.
     */
    public static InterstitialAd mInterstitialAd;

    public static AdManager getInstance() {
        if (mAdManager == null) {
            mAdManager = new AdManager();
        }
        return mAdManager;
    }

    public void onCreate() {
        if (StoreManager.getPurchasedUnlock()) {
            return;
        }
        try {
            GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
            int result = googleAPI.isGooglePlayServicesAvailable(AppActivity.getInstance());
            if (result == ConnectionResult.SUCCESS) {

                mInterstitialAd = new InterstitialAd(AppActivity.getInstance());
                mInterstitialAd.setAdUnitId(AD_UNIT_ID);
                requestNewInterstitial();

                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        requestNewInterstitial();
                    }
                });
            } else if (googleAPI.isUserResolvableError(result)) {
                // Request code 1 sends the dialog's result back through
                // AppActivity.onActivityResult.
                Dialog dialog = googleAPI.getErrorDialog(AppActivity.getInstance(), result, 1);
                if (dialog != null) {
                    dialog.show();
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception: Problem loading ad! " + e);
        }
    }

    public static boolean showAd() {
        if (StoreManager.getPurchasedUnlock()) {
            return false;
        }
        if (mInterstitialAd != null) {
            AppActivity.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "Exception: Problem showing ad! " + e);
                    }
                }
            });
            // True means a show was scheduled, not that an ad appeared: if the ad has not finished
            // loading by the time run executes, nothing is shown.
            return true;
        }
        return false;
    }

    private void requestNewInterstitial() {
        if (StoreManager.getPurchasedUnlock()) {
            return;
        }
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B47207B17BAA2AA2F9FAA3347902ECA8")
                .addTestDevice("F7D723B14318A65FC6A02609C1CA911B")
                .addTestDevice("5A0BB3D3CAF1948A3D28F3C3379ABB68")
                .addTestDevice("445D1719A82EFFA37C851ED4098F39FD")
                .addTestDevice("6EDFC00EACFEACA20388CEA7EF33F35D")
                .build();
        // Loading completes asynchronously, and isLoaded in showAd reports when it is done.
        mInterstitialAd.loadAd(adRequest);
    }
}
