// Stand-in for Google Play Services' GeofencingEvent: the event that the location service puts in a geofence
// PendingIntent's extras: the error code ("gms_error_code", -1 for none), the transition
// ("com.google.android.location.intent.extra.transition") and the triggering geofences
// ("com.google.android.location.intent.extra.geofence_list", here their request ids as a string list).
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {
    private final int errorCode;
    private final int transition;
    private final List<Geofence> triggeringGeofences;

    private GeofencingEvent(int errorCode, int transition, List<Geofence> triggeringGeofences) {
        this.errorCode = errorCode;
        this.transition = transition;
        this.triggeringGeofences = triggeringGeofences;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null) return null;
        List<String> ids = intent.getStringArrayListExtra("com.google.android.location.intent.extra.geofence_list");
        List<Geofence> geofences = null;
        if (ids != null) {
            geofences = new ArrayList<>();
            for (String id : ids) {
                geofences.add(() -> id);
            }
        }
        return new GeofencingEvent(intent.getIntExtra("gms_error_code", -1),
                intent.getIntExtra("com.google.android.location.intent.extra.transition", -1), geofences);
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }
}
