// Stand-in for Google Play Services' FusedLocationProviderClient: it takes the updates from Android's LocationManager on
// its passive provider, which hands on every fix of the GPS and network providers once (one fix, one delivery), so a
// test or the host supplies locations the Android way.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private final LocationManager locationManager;
    private final Map<LocationCallback, android.location.LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    public void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        android.location.LocationListener listener =
                (Location location) -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        listeners.put(callback, listener);
        Looper target = looper != null ? looper : Looper.getMainLooper();
        locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, request.getFastestInterval(), 0f, listener, target);
    }

    public void removeLocationUpdates(LocationCallback callback) {
        android.location.LocationListener listener = listeners.remove(callback);
        if (listener != null) locationManager.removeUpdates(listener);
    }

    @SuppressLint("MissingPermission")
    public void requestLocationUpdates(LocationRequest request, PendingIntent intent) {
        locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, request.getInterval(), 0f, intent);
    }

    public void removeLocationUpdates(PendingIntent intent) {
        locationManager.removeUpdates(intent);
    }
}
