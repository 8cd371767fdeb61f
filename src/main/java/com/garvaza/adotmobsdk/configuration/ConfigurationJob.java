package com.garvaza.adotmobsdk.configuration;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.garvaza.adotmobsdk.core.ConfigurationListener;
import com.garvaza.adotmobsdk.core.LocationTracker;

public class ConfigurationJob extends JobIntentService implements ConfigurationListener {
    private ConfigurationStore store;

    /**
     * Job id 1339 must differ from the other job ids (1337, 1340), because each id is tied to one
     * service class.
     */
    public static void enqueue(Context context, Intent intent) {
        enqueueWork(context, ConfigurationJob.class, 1339, intent);
    }

    public ConfigurationJob() {
        Log.d("ConfigurationJob", "Job instantiation");
    }

    protected void onHandleWork(Intent intent) {
        Log.d("ConfigurationJob", "Starting job");
        Context context = this.getApplicationContext();
        // saveConfiguration uses this field, so it must be set before fetchConfiguration can call
        // back.
        this.store = new ConfigurationStore(context);
        LocationTracker tracker = new LocationTracker(this.store);
        tracker.fetchConfiguration(this);
    }

    public void onDestroy() {
        super.onDestroy();
        Log.d("ConfigurationJob", "Destroying");
    }

    @Override
    public void saveConfiguration(String configuration) {
        this.store.saveConfiguration(configuration);
    }
}
