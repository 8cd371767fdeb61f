package com.garvaza.adotmobsdk.location.jobs;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.garvaza.adotmobsdk.configuration.ConfigurationStore;
import com.garvaza.adotmobsdk.core.LocationTracker;
import com.garvaza.geolocationsdk.location.data.GeofenceParcelable;

import java.util.ArrayList;

public class GeofenceJob extends JobIntentService {

    public static void enqueue(Context context, Intent intent) {
        // Job id 1340 must stay distinct from the ids of LocationJob and ConfigurationJob.
        enqueueWork(context, GeofenceJob.class, 1340, intent);
    }

    public GeofenceJob() {
        Log.d("GeofenceService", "Job instantiation");
    }

    protected void onHandleWork(Intent intent) {
        ConfigurationStore store = new ConfigurationStore(this.getApplicationContext());
        LocationTracker tracker = new LocationTracker(store);
        // This is null when the extra is missing; the loop then throws, and the catch below only
        // logs it.
        ArrayList<GeofenceParcelable> geofences = intent.getParcelableArrayListExtra("geofences");

        try {
            // An exception from any geofence skips the rest of this batch.
            for (GeofenceParcelable geofence : geofences) {
                if (geofence != null) {
                    tracker.onGeofenceTransition(geofence.getRequestId(), !geofence.isEntering());
                }
            }
        } catch (Exception e) {
            Log.e("GeofenceService", "Get the Parcelable Object is not working");
        }

    }

    public void onDestroy() {
        super.onDestroy();
        Log.d("GeofenceService", "Destroying");
    }
}
