package com.garvaza.adotmobsdk.location.jobs;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.garvaza.adotmobsdk.configuration.ConfigurationStore;
import com.garvaza.adotmobsdk.core.LocationTracker;
import com.garvaza.adotmobsdk.util.DateFormatter;

import java.util.Date;

public class LocationJob extends JobIntentService {
    public static void enqueue(Context context, Intent intent) {
        // Job id 1337 must stay distinct from the ids of GeofenceJob and ConfigurationJob.
        enqueueWork(context, LocationJob.class, 1337, intent);
    }

    protected void onHandleWork(Intent intent) {
        Log.d("LocationJob", "Starting job");
        // A null intent or a missing "location" extra ends the job without doing anything.
        if(intent != null) {
            Location location = intent.getParcelableExtra("location");
            if(location != null) {
                this.handleLocation(location);
            }

        }
    }

    /**
     * A null location does nothing, so callers need not check for it.
     */
    public void handleLocation(Location location) {
        Log.d("LocationJob", "Handling location update");
        if(location != null) {
            Context context = this.getApplicationContext();
            ConfigurationStore store = new ConfigurationStore(context);
            LocationTracker tracker = new LocationTracker(store);
            // Values are narrowed to float, which keeps about seven significant digits. They are
            // stored before the tracker runs, with the current time as PREV_DATE.
            store.putFloat("PREV_LAT", (float)location.getLatitude());
            store.putFloat("PREV_LON", (float)location.getLongitude());
            store.putString("PREV_DATE", DateFormatter.format(new Date()));
            tracker.handleLocation(location);
        }

    }

    public void onDestroy() {
        super.onDestroy();
        Log.d("LocationJob", "Destroying");
    }
}
