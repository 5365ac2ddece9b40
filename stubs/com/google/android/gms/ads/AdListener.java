// Stand-in for the ads SDK (an ad service, which isn't here): the listener that AdManager extends.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
