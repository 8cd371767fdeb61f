// Stand-in for Google Play Services' FusedLocationProviderApi (the GoogleApiClient form), on Android's LocationManager's
// passive provider, which hands on every fix of the GPS and network providers once.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

    @SuppressLint("MissingPermission")
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, PendingIntent intent) {
        client.locationManager().requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, request.getInterval(), 0f, intent);
    }

    public void removeLocationUpdates(GoogleApiClient client, PendingIntent intent) {
        client.locationManager().removeUpdates(intent);
    }

    @SuppressLint("MissingPermission")
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        android.location.LocationListener platform = listener::onLocationChanged;
        listeners.put(listener, platform);
        client.locationManager().requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, request.getFastestInterval(), 0f, platform, Looper.getMainLooper());
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener platform = listeners.remove(listener);
        if (platform != null) client.locationManager().removeUpdates(platform);
    }
}
