package net.mivatix.loopine.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Tells its listener of each broadcast it receives, e.g. that purchases changed in the store.
public class IabBroadcastReceiver extends BroadcastReceiver {

    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    private final IabBroadcastListener mListener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mListener.receivedBroadcast();
    }
}
