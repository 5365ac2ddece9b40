/*
 * Registers the Play Store's billing service with Robolectric's package manager and binding table,
 * then sets up AppActivity once and prints the store and ad values it reads. GameTest shares
 * installPlayStore and calls it before launching whenever a test needs the store.
 */
package net.mivatix.loopine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.android.vending.billing.PlayStoreBillingService;
import com.google.android.gms.common.ShadowGoogleApiAvailability;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The start (mvn -B test -Dtest=Start): launches AppActivity on a device with Play services and the
// billing stand-in selling the unlock, and prints what the game reads.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class)
public class Start {

    // Puts the Play Store's billing service on the device, selling the products at the prices given.
    static PlayStoreBillingService installPlayStore(Map<String, String> prices) {
        Application app = RuntimeEnvironment.getApplication();
        // The action and package must match the intent IabHelper builds exactly, or neither the
        // resolve nor the bind will find this service.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = "com.android.vending";
        service.serviceInfo.name = "BillingService";
        // Makes queryIntentServices return a result for that intent, so IabHelper goes on to call
        // bindService.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, service);
        PlayStoreBillingService store = new PlayStoreBillingService(app, prices);
        // Binding with that intent hands back the service object itself, so asInterface finds it
        // as a local interface in the same process.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(service.serviceInfo.packageName, service.serviceInfo.name), store);
        return store;
    }

    @Test
    public void run() {
        installPlayStore(Collections.singletonMap("net.mivatix.loopine.unlock", "$0.99"));
        Robolectric.buildActivity(AppActivity.class).setup();
        System.out.println("canMakePurchases: " + StoreManager.canMakePurchases());
        System.out.println("getPurchasePrice(net.mivatix.loopine.unlock): "
                + StoreManager.getPurchasePrice("net.mivatix.loopine.unlock"));
        System.out.println("getPurchasedUnlock: " + StoreManager.getPurchasedUnlock());
        System.out.println("showAd: " + AdManager.showAd());
        // Callbacks posted by the store run only here, so the received list is printed after this
        // idle.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("native callbacks: " + ShadowStoreManager.received);
    }
}
