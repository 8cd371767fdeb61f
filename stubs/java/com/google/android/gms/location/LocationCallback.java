// Stand-in for Google Play Services' LocationCallback.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) { }
}
