package com.garvaza.adotmobsdk.configuration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ConfigurationReceiver extends BroadcastReceiver {
    /**
     * The intent's contents are never read; every broadcast starts one configuration fetch.
     */
    @Override
    public void onReceive(Context context, Intent ignored) {
        Intent configIntent = new Intent(context, ConfigurationJob.class);
        ConfigurationJob.enqueue(context, configIntent);
    }
}
