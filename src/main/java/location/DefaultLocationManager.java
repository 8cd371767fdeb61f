/*
 * Serves location from the platform LocationManager for when Google Play services is not used. A
 * one-shot request registers platformListener on the GPS and network providers; the listener keeps
 * the best fix in lastLocation. A 10-second handler timeout then unregisters it and answers the
 * queued listeners. Periodic updates go to the shared PendingIntent on the network provider only,
 * and queued state callbacks run at once with true.
 */
package location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.lorveria.helper.LogManager;

import model.Location2;
import app.remote.RemoteParameters;

class DefaultLocationManager extends BaseLocationManager {
    private LocationManager locationManager;
    private LocationListener platformListener;

    /**
     * If the system service or the listener cannot be created, the error is logged and the field
     * stays null; later calls rely on their own catch blocks.
     */
    DefaultLocationManager(Context context) {
        super();
        try {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            createPlatformListener(context);
        } catch (Exception e) {
            LogManager.error("SPTLocationManagerDefault", "Issue while creating SPTLocationManagerDefault: " + e);
        }
    }

    /**
     * Fine permission allows GPS and network, while coarse allows only network. With neither
     * permission, the method returns before marking a request pending or scheduling a timeout.
     * Zero time and distance ask for every fix a provider produces.
     */
    @Override
    public void requestUpdates(final Context context) {
        try {
            if (hasFineLocationPermission(context)) {
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, platformListener);
                }
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, platformListener);
                }
            } else if (hasCoarseLocationPermission(context)) {
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, platformListener);
                }
            } else {
                return;
            }
        } catch (Exception e) {
            LogManager.error("SPTLocationManagerDefault", "Issue while requesting active location: " + e);
        }

        //Simulate activity timeout
        isRequestPending = true;
        // After 10000 ms the listener is removed and queued listeners get lastLocation; with no
        // fix yet they stay queued for a later request. A failure while registering is only
        // logged, so the flag and the timeout are still set.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (hasFineLocationPermission(context) || hasCoarseLocationPermission(context)) {
                        locationManager.removeUpdates(platformListener);
                    }
                    isRequestPending = false;
                    if (lastLocation != null) {
                        for (LocationResultListener listener : pendingListeners) {
                            listener.onLocation(lastLocation);
                        }
                        pendingListeners.clear();
                    }
                } catch (Exception e) {
                    LogManager.error("SPTLocationManagerDefault", "Issue while checking for location permission: " + e);
                }
            }
        }, 10000);
    }


    @Override
    public void startListening(Context context) {
        try {
            RemoteParameters remoteParameters = RemoteParameters.Companion.getInstance(context);
            // The interval setting is in minutes; for example, 15 gives 1000 * 60 * 15 = 900000 ms
            // between network fixes.
            long minTime = 1000 * 60 * remoteParameters.getLocationSettings().getLocationUpdatesInterval();
            if ((hasFineLocationPermission(context) || hasCoarseLocationPermission(context)) && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, 0, createPendingIntent(context));
            }
        } catch (Exception ignored) {
        }
    }


    @Override
    public void stopListening(Context context) {
        try {
            // The one-shot listener is removed only with fine permission, while the PendingIntent
            // is removed whenever the service exists.
            if (hasFineLocationPermission(context) && locationManager != null) {
                locationManager.removeUpdates(platformListener);
            }
            if (locationManager != null) {
                locationManager.removeUpdates(createPendingIntent(context));
            }
        } catch (Exception e) {
            LogManager.error("SPTLocationManagerDefault", "Issue while unregistering Listeners: " + e);
        }
    }

    private void createPlatformListener(final Context context) {
        platformListener = new LocationListener() {
            public void onProviderDisabled(@NonNull String provider) {
            }

            public void onProviderEnabled(@NonNull String provider) {
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            // Wraps the fix as Location2, keeps it only if isBetterLocation accepts it, and passes
            // the raw Location on to locationListener.
            public void onLocationChanged(@NonNull Location location) {
                Location2 myLoc = new Location2(context, location);

                if (isBetterLocation(myLoc, lastLocation)) {
                    lastLocation = myLoc;
                    if (locationListener != null)
                        locationListener.onLocationReceived(context, location);
                }
            }
        };
    }

    /**
     * No connection is needed, so queued state callbacks run immediately with true.
     */
    @Override
    public void flushPendingCallbacks() {
        notifyCallbacks(true);
    }
}
