/*
 * Tracks whether the device is unlocked. The constructor reads the keyguard state once, and each
 * later ACTION_USER_PRESENT broadcast sets the flag to true. If the context given at construction
 * is a ShakingActivity, that broadcast also makes it connect its shaker.
 */
package com.calvifen.marmiton.old;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calvifen.marmiton.old.activities.ShakingActivity;

public class ScreenReceiver extends BroadcastReceiver {

    private boolean isDeviceUnlock = false;
    private Context ctx = null;
    private KeyguardManager keyguardManager = null;

    public ScreenReceiver(Context context) {
        ctx = context;

        keyguardManager = (KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE);

        // The flag starts as unlocked when the keyguard is not restricting input at construction
        // time.
        isDeviceUnlock = !keyguardManager.inKeyguardRestrictedInputMode();
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored; in this class the flag only goes back to false through
        // setUnlock.
        if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            isDeviceUnlock = true;

            if (ctx != null) {
                try {
                    if (ctx instanceof ShakingActivity) {
                        ((ShakingActivity) ctx).connectShaker();
                    }
                } catch (NoClassDefFoundError e) {
                    // The error is logged and swallowed, so onReceive still returns normally.
                    e.printStackTrace();
                }
            }
        }

    }

    public boolean isUnlocked() {
        return isDeviceUnlock;
    }

    public void setUnlock(boolean brl) {
        isDeviceUnlock = brl;

    }

    @Override
    public void finalize() {
        ctx = null;
        keyguardManager = null;
    }

}
