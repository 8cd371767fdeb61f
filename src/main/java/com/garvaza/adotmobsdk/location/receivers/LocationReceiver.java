package com.garvaza.adotmobsdk.location.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.garvaza.adotmobsdk.location.jobs.LocationJob;
import com.google.android.gms.location.LocationResult;

public class LocationReceiver extends BroadcastReceiver {
    public LocationReceiver() {
        Log.d("LocationReceiver", "BroadcastReceiver created");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("LocationReceiver", "Received Location from background update");
        if(intent != null && LocationResult.hasResult(intent)) {
            LocationResult result = this.extractResult(intent);
            if(result != null) {
                // Only the most recent fix in the batch is forwarded; earlier fixes in the same
                // result are dropped.
                Location location = result.getLastLocation();
                if(location != null) {
                    Intent locationIntent = new Intent(context, LocationJob.class);
                    locationIntent.putExtra("location", location);
                    LocationJob.enqueue(context, locationIntent);
                }

            }
        }
    }

    /**
     * Returns null instead of throwing, so a result that can't be parsed just skips this update.
     */
    private LocationResult extractResult(Intent intent) {
        LocationResult result = null;

        try {
            result = LocationResult.extractResult(intent);
        } catch (Throwable e) {
            Log.d("LocationReceiver", "Could not extract the LocationResult " + e.toString());
        }

        return result;
    }
}
