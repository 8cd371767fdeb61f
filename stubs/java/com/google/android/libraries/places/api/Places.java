// Stand-in for Google Places (not served by the registry): initialization and the client. Places come the
// Android way: the current place from the device's last known location, addresses from Android's Geocoder.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.Locale;

public final class Places {
    private static Locale locale;

    private Places() {
    }

    public static synchronized void initialize(Context context, String apiKey, Locale locale) {
        Places.locale = locale;
    }

    public static synchronized boolean isInitialized() {
        return locale != null;
    }

    public static PlacesClient createClient(Context context) {
        return new PlacesClient(context.getApplicationContext(), locale != null ? locale : Locale.getDefault());
    }
}
