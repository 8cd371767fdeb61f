/*
 * Receives background location updates and takes the last location from the LocationResult in the
 * intent. It queues that location for LocationJob under the "location" extra. A missing intent,
 * missing result, failed extraction, null location or any thrown error ends the call quietly, with
 * at most a debug log.
 */
package com.garvaza.geolocationsdk.location.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.garvaza.geolocationsdk.location.jobs.LocationJob;
import com.google.android.gms.location.LocationResult;

public class LocationReceiver extends BroadcastReceiver {
    public LocationReceiver() {
        Log.d("LocationReceiver", "BroadcastReceiver created");
    }

    /**
     * Turns any Throwable from extraction into null, which onReceive treats the same as having no
     * result.
     */
    private LocationResult extractResult(Intent intent) {
        try {
            return LocationResult.extractResult(intent);
        } catch (Throwable th) {
            Log.d("LocationReceiver", "Could not extract the LocationResult " + th.toString());
            return null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("LocationReceiver", "Received Location from background update");

        if (intent == null) return;

        try {
            if (!LocationResult.hasResult(intent)) return;

            final LocationResult locationResult = extractResult(intent);

            if (locationResult == null) return;

            // Only the most recent location of the batch is forwarded; earlier locations in the
            // same result are dropped.
            final Location location = locationResult.getLastLocation();

            if (location == null) return;

            final Intent locationJobIntent = new Intent(context, LocationJob.class);

            locationJobIntent.putExtra("location", location);

            LocationJob.enqueueLocation(context, locationJobIntent);
        } catch (Throwable th) {
            Log.d("LocationReceiver", "Could not enqueue the work");
        }
    }
}
