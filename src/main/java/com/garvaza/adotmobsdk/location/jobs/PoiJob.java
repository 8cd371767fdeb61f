package com.garvaza.adotmobsdk.location.jobs;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import poi.PoiManager;

public class PoiJob extends JobIntentService {
    public static void enqueue(Context context, Intent intent) {
        // Job id 1338 must stay distinct from the ids of LocationJob, ConfigurationJob and GeofenceJob.
        enqueueWork(context, PoiJob.class, 1338, intent);
    }

    protected void onHandleWork(Intent intent) {
        Log.d("PoiJob", "Starting job");
        new PoiManager(this.getApplicationContext()).refreshPois(() -> Log.d("PoiJob", "POIs refreshed"));
    }
}
