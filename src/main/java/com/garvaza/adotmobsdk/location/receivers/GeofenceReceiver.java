package com.garvaza.adotmobsdk.location.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garvaza.geolocationsdk.location.data.GeofenceParcelable;
import com.garvaza.adotmobsdk.location.jobs.GeofenceJob;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.ArrayList;
import java.util.List;

public class GeofenceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // This intent is built every time, but it is only enqueued for an enter or exit event with
        // a non-null geofence list.
        Intent geofenceIntent = new Intent(context, GeofenceJob.class);
        final GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

        if(geofencingEvent == null) {
            Log.e("GeofenceReceiver", "GeofencingEvent is null");
        } else if(geofencingEvent.hasError()) {
            Log.e("GeofenceReceiver", "GeofencingEvent has error " + geofencingEvent.getErrorCode());
        } else {
            int geofenceTransition = geofencingEvent.getGeofenceTransition();
            if(geofenceTransition != Geofence.GEOFENCE_TRANSITION_ENTER && geofenceTransition != Geofence.GEOFENCE_TRANSITION_EXIT) {
                Log.e("GeofenceReceiver", "Geofence transition invalid type = " + geofenceTransition);
            } else {
                List<Geofence> geofenceList = geofencingEvent.getTriggeringGeofences();
                ArrayList<GeofenceParcelable> geofences = new ArrayList<>();
                // A null list enqueues nothing. An empty list, or one holding only nulls, still
                // enqueues a job with an empty list.
                if(geofenceList != null) {
                    for (final Geofence geofence : geofenceList) {
                        if (geofence != null) {
                            // Only enter and exit transitions reach this line, so the entering flag is true
                            // exactly for enter events.
                            geofences.add(new GeofenceParcelable(geofence.getRequestId(), geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER));
                        }
                    }
                    geofenceIntent.putParcelableArrayListExtra("geofences", geofences);
                    GeofenceJob.enqueue(context, geofenceIntent);
                }
            }
        }
    }
}
