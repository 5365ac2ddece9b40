/*
 * Game activity that starts the store and ad managers only for the task's root instance, and
 * routes activity results to billing first.
 */
package net.mivatix.loopine;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

    private static AppActivity mActivity = null;

    public static AppActivity getInstance() {
        return mActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setTheme(R.style.AppTheme);

        super.setEnableVirtualButton(false);

        super.onCreate(savedInstanceState);

        // A non-root instance returns here without becoming mActivity or starting the managers, so
        // its onDestroy also skips the store teardown.
        if (!isTaskRoot()) {
            return;
        }

        mActivity = this;

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        StoreManager.getInstance().onCreate();
        // StoreManager goes first because its onCreate loads the saved unlock flag that
        // AdManager.onCreate reads.
        AdManager.getInstance().onCreate();
    }

    @Override
    public void onDestroy() {
        if (mActivity == this) {
            StoreManager.getInstance().onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (StoreManager.getInstance().handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
