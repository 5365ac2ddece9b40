// Stand-in for the game's native side (the engine's C++ code isn't here): a Robolectric shadow of
// StoreManager's native callbacks, listed in robolectric.properties. It logs each callback and keeps
// the names of those received, in order.
package net.mivatix.loopine;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(StoreManager.class)
public class ShadowStoreManager {

    public static final List<String> received = new ArrayList<String>();

    private static void receive(String callback) {
        Log.d("Game", callback);
        received.add(callback);
    }

    @Implementation
    protected static void nativeOnProductsFetchedSucceeded() {
        receive("nativeOnProductsFetchedSucceeded");
    }

    @Implementation
    protected static void nativeOnPurchaseFailed() {
        receive("nativeOnPurchaseFailed");
    }

    @Implementation
    protected static void nativeOnPurchaseCancelled() {
        receive("nativeOnPurchaseCancelled");
    }

    @Implementation
    protected static void nativeOnPurchaseSucceeded() {
        receive("nativeOnPurchaseSucceeded");
    }
}
