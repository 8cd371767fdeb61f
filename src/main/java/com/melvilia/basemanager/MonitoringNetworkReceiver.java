/*
 * Receiver registered by MonitoringStartCallback for connectivity broadcasts; each one logs the
 * connection state and, only when connected, dispatches a network_up Token on the manager's event
 * bus, so the manager's logger and event bus must be set.
 */
package com.melvilia.basemanager;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import app.model.Token;
import throttle.DeviceUtils;
import throttle.NetworkChangeReceiver;

class MonitoringNetworkReceiver extends NetworkChangeReceiver {

    final MonitoringStartCallback startCallback;

    MonitoringNetworkReceiver(MonitoringStartCallback callback) {
        super();
        this.startCallback = callback;
    }

    @Override
    public void onReceive(@NonNull final Context context, Intent intent) {
        this.startCallback.manager.mLogger.warn("network change " + DeviceUtils.isNetworkConnected(context));
        if (DeviceUtils.isNetworkConnected(context)) {
            this.startCallback.manager.mEventBus.dispatch(new Token("network_up"));
        }
    }
}
