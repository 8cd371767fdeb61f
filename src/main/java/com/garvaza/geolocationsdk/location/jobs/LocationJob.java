/*
 * Background job that takes a Location from the "location" extra and records its coordinates and
 * the current time in preferences under PREV_LAT, PREV_LON and PREV_DATE. It then hands the
 * location to GeolocationHandler. Work is queued under job id 1337 through enqueueLocation.
 */
package com.garvaza.geolocationsdk.location.jobs;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import androidx.core.app.JobIntentService;

import preferences.PreferencesHelper;

import java.util.Date;

import geolocation.GeolocationHandler;

import utils.DateFormatHelper;

public class LocationJob extends JobIntentService {
    public static void enqueueLocation(Context context, Intent intent) {
        enqueueWork(context, LocationJob.class, 1337, intent);
    }

    public void handleLocation(Location location) {
        Log.d("LocationJob", "Handling location update");
        if (location == null){
            return;
        }

        final Context context = this.getApplicationContext();

        final PreferencesHelper psh = new PreferencesHelper(context);

        final GeolocationHandler manager = new GeolocationHandler(psh);

        // The coordinates are narrowed from double to float, which keeps only about seven
        // significant digits, so the last decimals of a coordinate can be lost. PREV_DATE is the
        // time the job runs, not the fix's own timestamp. These edits are applied before
        // handleLocation is called.
        psh.putFloat("PREV_LAT", (float)location.getLatitude())
                .putFloat("PREV_LON", (float)location.getLongitude())
                .putString("PREV_DATE", DateFormatHelper.format(new Date()))
                .apply();

        manager.handleLocation(location);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d("LocationJob", "Destroying");
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Log.d("LocationJob", "Starting job");

        if (intent == null) return;

        Location location = intent.getParcelableExtra("location");

        if (location == null) return;

        handleLocation(location);
    }
}
