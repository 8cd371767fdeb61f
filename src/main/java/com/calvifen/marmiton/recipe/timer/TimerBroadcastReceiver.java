/*
 * Receives timer update broadcasts and hands the start time and remaining time to a single
 * listener. Both values are read from a Bundle stored under the "bundle" extra and default to 0.
 * Broadcasts that arrive while no listener is set are dropped.
 */
package com.calvifen.marmiton.recipe.timer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class TimerBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_UPDATE_TIMER = "com.calvifen.android.intent.action.UPDATE_TIME";
    public static final String INTENT_EXTRA_TIMER_TIME_START = "timer_time_start";
    public static final String INTENT_EXTRA_TIMER_TIME_LEFT = "timer_time_left";

    private TimerBroadcastReceiverListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // A null or empty action is ignored, and ACTION_UPDATE_TIMER is the only action handled.
        if (!TextUtils.isEmpty(action)) {
            switch (action) {
                case ACTION_UPDATE_TIMER:
                    if (listener != null) {
                        // The broadcast must carry the "bundle" extra. Without it bundle is null
                        // and the next line throws.
                        Bundle bundle = intent.getBundleExtra("bundle");
                        int timeStart = bundle.getInt(INTENT_EXTRA_TIMER_TIME_START, 0);
                        int timeLeft = bundle.getInt(INTENT_EXTRA_TIMER_TIME_LEFT, 0);
                        listener.onTimerUpdate(timeStart, timeLeft);
                    }
                    break;
            }
        }
    }

    public void setListener(TimerBroadcastReceiverListener listener) {
        // Passing null detaches the current listener, as TimerActivity does in onPause.
        this.listener = listener;
    }

    public interface TimerBroadcastReceiverListener {
        void onTimerUpdate(int timeStart, int timeLeft);
    }
}
