/*
 * Receives geofencing broadcasts from Google Play services location and drops events that are
 * missing or report an error. For an enter or exit transition, it turns each non-null triggering
 * geofence into a GeofenceParcelable and queues the whole list as one GeofenceJob work item under
 * the "geofences" extra. The per-geofence handling happens in that job, not here.
 */
package com.garvaza.geolocationsdk.location.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garvaza.geolocationsdk.location.data.GeofenceParcelable;
import com.garvaza.geolocationsdk.location.jobs.GeofenceJob;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.ArrayList;
import java.util.List;

public class GeofenceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent names GeofenceJob's class but reaches it only through enqueueGeofence. It is
        // built before the checks and goes unused when any of them returns early.
        final Intent geofenceJobIntent = new Intent(context, GeofenceJob.class);

        final GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

        if (geofencingEvent == null) {
            Log.e("GeofenceReceiver", "GeofencingEvent is null");
            return;
        }

        if (geofencingEvent.hasError()) {
            Log.e("GeofenceReceiver", "GeofencingEvent has error " + geofencingEvent.getErrorCode());
            return;
        }

        // Only enter and exit transitions reach the job; any other value is logged and dropped.
        int transition = geofencingEvent.getGeofenceTransition();
        switch (transition) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
            case Geofence.GEOFENCE_TRANSITION_EXIT: {
                List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
                // Nothing is queued when the event has no geofence list. A list whose entries are
                // all null still queues a job, carrying an empty list.
                if (triggeringGeofences == null) {
                    return;
                }
                final ArrayList<GeofenceParcelable> list = new ArrayList<>();

                for (Geofence geofence : triggeringGeofences) {
                    if (geofence != null) {
                        // The entering flag is true only for the enter transition; null fences are
                        // skipped.
                        list.add(new GeofenceParcelable(geofence.getRequestId(), transition == Geofence.GEOFENCE_TRANSITION_ENTER));
                    }
                }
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
