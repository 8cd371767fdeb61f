package com.garvaza.adotmobsdk.core;

import com.garvaza.adotmobsdk.configuration.ConfigurationStore;

import geolocation.GeolocationHandler;

/** The SDK's core at this version: the geolocation SDK's handler, under the names this version's jobs call. */
public class LocationTracker extends GeolocationHandler {
    public LocationTracker(ConfigurationStore store) {
        super(store);
    }

    public void fetchConfiguration(ConfigurationListener listener) {
        super.fetchConfiguration(listener::saveConfiguration);
    }

    public void onGeofenceTransition(String requestId, boolean isExit) {
        handleGeofence(requestId, !isExit);
    }
}
