package com.garvaza.geolocationsdk.location.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garvaza.geolocationsdk.location.data.GeofenceParcelable;
import com.garvaza.geolocationsdk.location.jobs.GeofenceJob;

import h6.b_2;
import h6.d_2;

import java.util.ArrayList;
import java.util.List;

public class GeofenceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final Intent geofenceJobIntent = new Intent(context, GeofenceJob.class);

        final d_2 geofencingEvent = d_2.a(intent);

        if (geofencingEvent == null) {
            Log.e("GeofenceReceiver", "GeofencingEvent is null");
            return;
        }

        if (geofencingEvent.e()) {
            Log.e("GeofenceReceiver", "GeofencingEvent has error " + geofencingEvent.b());
            return;
        }

        // Only transitions 1 and 2 reach the job; any other value is logged and dropped.
        int transition = geofencingEvent.c();
        switch (transition) {
            case 1:
            case 2: {
                List<b_2> triggeringGeofences = geofencingEvent.d();
                if (triggeringGeofences == null) {
                    return;
                }
                final ArrayList<GeofenceParcelable> list = new ArrayList<>();

                for (b_2 geofence : triggeringGeofences) {
                    if (geofence != null) {
                        // The entering flag is true only for transition 2; null fences are
                        // skipped.
                        list.add(new GeofenceParcelable(geofence.p(), transition == 2));
                    }
                }
                // The key must match GeofenceJob. An empty triggering list still enqueues a job
                // that does nothing.
                geofenceJobIntent.putParcelableArrayListExtra("geofences", list);
                GeofenceJob.enqueueGeofence(context, geofenceJobIntent);

                break;
            }

            default:
                Log.e("GeofenceReceiver", "Geofence transition invalid type = " + transition);
                break;
        }
    }
}
