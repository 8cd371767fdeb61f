package com.garvaza.adotmobsdk;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.garvaza.adotmobsdk.location.receivers.LocationReceiver;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * The SDK's entry, started and stopped with the screens: while started, and once the user granted a location
 * permission, the fused location provider delivers the device's locations to LocationReceiver, which hands
 * them to LocationJob.
 */
public class AdotmobSdk {
    private final Context context;

    public AdotmobSdk(Context context) {
        this.context = context;
    }

    public void start() {
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationRequest request = new LocationRequest().setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        LocationServices.getFusedLocationProviderClient(context).requestLocationUpdates(request, locationIntent());
    }

    public void stop() {
        LocationServices.getFusedLocationProviderClient(context).removeLocationUpdates(locationIntent());
    }

    private PendingIntent locationIntent() {
        return PendingIntent.getBroadcast(context, 1337, new Intent(context, LocationReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }
}
