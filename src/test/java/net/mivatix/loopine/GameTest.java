/*
 * Robolectric tests that launch AppActivity with or without the billing service installed and
 * check what the game learns. The main looper is idled only on demand, so async store work and the
 * callbacks it causes happen at idle(), which returns the callback names collected in
 * ShadowStoreManager.received. Static state of StoreManager, AdManager and AppActivity is reset
 * before each test, and purchase results are fed in through onActivityResult.
 */
package net.mivatix.loopine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.PlayStoreBillingService;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ShadowGoogleApiAvailability;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.mivatix.loopine.util.IabHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    static final String FETCHED = "nativeOnProductsFetchedSucceeded";
    static final String FAILED = "nativeOnPurchaseFailed";
    static final String CANCELLED = "nativeOnPurchaseCancelled";
    static final String PURCHASES_UPDATED = "com.android.vending.billing.PURCHASES_UPDATED";
    /**
     * A purchase JSON for the unlock, always paired in these tests with a signature that the
     * helper's check rejects.
     */
    static final String UNSIGNED_UNLOCK = "{\"productId\":\"net.mivatix.loopine.unlock\",\"purchaseToken\":\"t1\"}";

    private final Application app = RuntimeEnvironment.getApplication();

    // The game's static state outlives a test in the sandbox: start each test as a new process would.
    // The constants (strings and ints) stay; Robolectric's instrumentation leaves no field final.
    @Before
    public void newProcess() throws Exception {
        // Booleans are set to false and object fields to null; String and int fields are kept,
        // since they hold constants.
        for (Class<?> type : Arrays.asList(StoreManager.class, AdManager.class, AppActivity.class)) {
            for (Field field : type.getDeclaredFields()) {
                Class<?> value = field.getType();
                if (Modifier.isStatic(field.getModifiers()) && value != String.class && value != int.class) {
                    field.setAccessible(true);
                    field.set(null, value == boolean.class ? false : null);
                }
            }
        }
        // The callback list is static too, so it is emptied here as well.
        ShadowStoreManager.received.clear();
    }

    private static PlayStoreBillingService installPlayStore() {
        return Start.installPlayStore(Collections.singletonMap(StoreManager.SKU_UNLOCK, "$0.99"));
    }

    private static List<String> idle() {
        // Runs everything posted to the main looper, such as inventory queries and purchase
        // callbacks, before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowStoreManager.received;
    }

    private static AppActivity launch() {
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private static boolean logged(String tag, String message) {
        // A prefix match, so messages that carry extra detail after the expected text still count.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.startsWith(message));
    }

    private boolean receiverRegistered() {
        return shadowOf(app).hasReceiverForIntent(new Intent(PURCHASES_UPDATED));
    }

    /**
     * A second activity that isn't the task root must reuse the first one's helper, ad and
     * receiver, and destroying it must leave them in place.
     */
    @Test
    @Config(shadows = ShadowGoogleApiAvailability.class)
    public void launchStartsTheGameOnceInTheTaskRoot() {
        installPlayStore();
        AppActivity activity = launch();

        assertEquals("AppTheme", activity.getResources().getResourceEntryName(shadowOf(activity).callGetThemeResId()));
        assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
        assertNotEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        assertSame(activity, AppActivity.getInstance());
        assertSame(activity, AppActivity.getContext());
        IabHelper helper = StoreManager.getInstance().mHelper;
        InterstitialAd ad = AdManager.mInterstitialAd;
        assertNotNull(helper);
        assertNotNull(ad);

        ActivityController<AppActivity> second = Robolectric.buildActivity(AppActivity.class);
        shadowOf(second.get()).setIsTaskRoot(false);
        second.setup();
        assertSame(activity, AppActivity.getInstance());
        assertSame(helper, StoreManager.getInstance().mHelper);
        assertSame(ad, AdManager.mInterstitialAd);
        second.destroy();
        assertSame(helper, StoreManager.getInstance().mHelper);
        assertTrue(receiverRegistered());
    }

    @Test
    public void storeSetupFetchesTheProductsAndOnlySignedPurchases() {
        // The store reports an owned unlock whose signature fails, so the unlock must stay
        // unpurchased.
        installPlayStore().own(UNSIGNED_UNLOCK, "bm90IGEgc2lnbmF0dXJl");
        launch();

        assertTrue(StoreManager.canMakePurchases());
        assertEquals("$0.99", StoreManager.getPurchasePrice(StoreManager.SKU_UNLOCK));
        // An SKU that has no details gives an empty price.
        assertEquals("", StoreManager.getPurchasePrice("net.mivatix.loopine.other"));
        assertTrue(receiverRegistered());
        // FETCHED shows up only after idling, because the inventory query is posted.
        assertEquals(Arrays.asList(FETCHED), idle());
        assertFalse(StoreManager.getPurchasedUnlock());
    }

    @Test
    public void withoutBillingServiceTheStoreStaysClosed() {
        // With no service installed, setup fails synchronously during launch.
        launch();

        assertFalse(StoreManager.canMakePurchases());
        assertFalse(receiverRegistered());
        assertTrue(logged(StoreManager.TAG, "Problem setting up in-app billing"));
        StoreManager.makePurchase(StoreManager.SKU_UNLOCK);
        // A purchase attempted while the store is closed still reaches the game as a failure.
        assertEquals(Arrays.asList(FAILED), idle());
    }

    @Test
    public void cancelledPurchaseTellsTheGame() {
        installPlayStore();
        AppActivity activity = launch();
        StoreManager.makePurchase(StoreManager.SKU_UNLOCK);

        assertEquals(StoreManager.RC_REQUEST, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // The wrong request code is ignored, so only the fetch callback has arrived.
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList(FETCHED), idle());
        activity.onActivityResult(StoreManager.RC_REQUEST, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList(FETCHED, CANCELLED), idle());
    }

    @Test
    public void storeErrorsUnsignedAndUnknownPurchasesFail() {
        installPlayStore();
        AppActivity activity = launch();

        StoreManager.makePurchase(StoreManager.SKU_UNLOCK);
        // Each purchase ends here, which frees the helper for the next makePurchase; RESPONSE_CODE
        // 6 fails the first one.
        activity.onActivityResult(StoreManager.RC_REQUEST, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 6));
        StoreManager.makePurchase(StoreManager.SKU_UNLOCK);
        // Code 0 with an unverifiable signature fails on verification.
        activity.onActivityResult(StoreManager.RC_REQUEST, Activity.RESULT_OK, new Intent()
                .putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", UNSIGNED_UNLOCK)
                .putExtra("INAPP_DATA_SIGNATURE", "bm90IGEgc2lnbmF0dXJl"));
        // The store refuses an unknown SKU at getBuyIntent, so this third purchase fails without
        // an activity result.
        StoreManager.makePurchase("net.mivatix.loopine.other");

        assertEquals(Arrays.asList(FETCHED, FAILED, FAILED, FAILED), idle());
        assertFalse(StoreManager.getPurchasedUnlock());
        assertFalse(app.getSharedPreferences("AppActivity", Context.MODE_PRIVATE).contains(StoreManager.SKU_UNLOCK));
    }

    @Test
    @Config(shadows = ShadowGoogleApiAvailability.class)
    public void savedUnlockIsReadAtLaunchAndStopsTheAds() {
        // Saved before launch, so the unlock is read from preferences, not from the store.
        app.getSharedPreferences("AppActivity", Context.MODE_PRIVATE).edit().putBoolean(StoreManager.SKU_UNLOCK, true).commit();
        installPlayStore();
        launch();

        assertTrue(StoreManager.getPurchasedUnlock());
        assertNull(AdManager.mInterstitialAd);
        assertFalse(AdManager.showAd());
    }

    @Test
    public void purchasesUpdatedQueriesTheInventoryAgain() {
        installPlayStore();
        launch();
        // Of the inventory queries these broadcasts start, one collides with another still in
        // progress and is only logged; in all the game hears FETCHED twice.
        app.sendBroadcast(new Intent(PURCHASES_UPDATED));
        app.sendBroadcast(new Intent(PURCHASES_UPDATED));

        assertEquals(Arrays.asList(FETCHED, FETCHED), idle());
        assertTrue(logged(StoreManager.TAG, "Error querying inventory. Another async operation in progress."));
        assertEquals("$0.99", StoreManager.getPurchasePrice(StoreManager.SKU_UNLOCK));
    }

    @Test
    public void destroyUnregistersAndUnbinds() {
        installPlayStore();
        Robolectric.buildActivity(AppActivity.class).setup().destroy();

        assertFalse(receiverRegistered());
        // The single billing connection is unbound on destroy.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void withoutPlayServicesTheErrorDialogShowsAndNoAds() {
        // Without the Play services shadow, launch shows the error dialog and loads no ad.
        launch();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Google Play services"));
        assertNull(AdManager.mInterstitialAd);
        assertFalse(AdManager.showAd());
    }

    @Test
    @Config(shadows = ShadowGoogleApiAvailability.class)
    public void adsShowAndTheNextLoadsWhenClosed() {
        launch();
        // The log line is expected verbatim, ad unit and device list included.
        assertTrue(logged("Ads", "Loaded ca-app-pub-0000000000000000/0000000000 for test devices [B4F5BFF6FE7BE39B7415FC5C1D81F232, "
                + "F7AF4558E46D9709B5A6B344C6655EB7, 5ABD264B93786A64C44E562A9785C7C2, 4401A74D5DC1033CA446880D4A1D31E5, "
                + "6EDCD6A8A6275CD790A7EF4ED137EFED]"));

        assertTrue(AdManager.showAd());
        idle();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertEquals("Ad", ((TextView) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0)).getText());
        // While shown, the ad isn't loaded; the next one loads only after dismissal and an idle.
        assertFalse(AdManager.mInterstitialAd.isLoaded());
        ad.dismiss();
        idle();
        assertTrue(AdManager.mInterstitialAd.isLoaded());
    }
}
