/*
 * Keeps one shared instance that listens for network-based location updates and builds SmartInfo
 * ad configurations with fixed format, site and network ids. The constructor registers a listener
 * only when the context has fine or coarse location permission and the device offers a network
 * provider. Each update overwrites the shared currentLocation field. createSmart reads that field
 * at call time, so a location is attached only once at least one update has arrived.
 */
package com.calvifen.marmiton.base.helper.analytics;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.calvifen.common.smart.object.SmartInfo;

public class SmartAdServerProvider {

    private static SmartAdServerProvider instance;
    /**
     * Written by the location listener callback and read by createSmart; it stays null until the
     * first update.
     */
    private Location currentLocation;

    private SmartAdServerProvider(Context context) {

        if (context != null && (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            LocationListener locationListener = new LocationListener() {
                public void onLocationChanged(Location location) {
                    currentLocation = location;
                }
                public void onStatusChanged(String provider, int status, Bundle extras) {}
                public void onProviderEnabled(String provider) {}
                public void onProviderDisabled(String provider) {}
            };

            if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                // A zero minimum time and distance ask for every update the provider produces.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
            }
        }
    }

    /**
     * The first non-null context creates the cached instance, and later contexts are ignored. A
     * null context before any instance exists gets a fresh instance that is not cached and never
     * receives locations.
     */
    public static SmartAdServerProvider getInstance(Context context) {

        SmartAdServerProvider result;
        if (context == null && instance == null) {
            result = new SmartAdServerProvider(null);
        } else {
            if (instance == null) {
                instance = new SmartAdServerProvider(context);
            }
            result = instance;
        }

        return result;
    }

    /**
     * Only pageId and target come from the caller; every other id is a constant set again on each
     * call.
     */
    public SmartInfo createSmart(final String pageId, final String target) {
        SmartInfo smartInfo = new SmartInfo();
        smartInfo.setFormatTop(7747);
        smartInfo.setFormatCenter(7748);
        smartInfo.setFormatBottom(7749);
        smartInfo.setFormatInterstitial(7750);
        smartInfo.setFormatSwipe(23499);
        smartInfo.setFormatPap(14);
        smartInfo.setFormatPreroll(7938);
        smartInfo.setFormatPostroll(23500);
        smartInfo.setFormatAnalytics(22884);
        smartInfo.setNetworkId(1);
        smartInfo.setPageId(pageId);
        smartInfo.setPageIdWakeUp("322632");
        smartInfo.setSiteId(24255);
        smartInfo.setTarget(target);

        if (currentLocation != null) {
            smartInfo.setLocation(currentLocation);
        }

        return smartInfo;
    }
}
