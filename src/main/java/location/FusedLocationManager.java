/*
 * Serves location through the GoogleApiClient fused provider. The constructor builds the client, a
 * LocationListener that keeps the best fix in lastLocation, and a periodic request from the remote
 * interval setting. The client is not connected up front: flushPendingCallbacks connects on
 * demand, and the connection callbacks then run the queued start or stop callback with true or
 * false. One-shot requests need an already connected client and end after a 10-second handler
 * timeout that answers the queued listeners.
 */
package location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationRequest;
import com.lorveria.helper.LogManager;

import java.util.concurrent.TimeUnit;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;

import model.Location2;
import app.remote.RemoteParameters;

/**
 * Queued state callbacks run only once the client reports onConnected (success) or
 * onConnectionFailed (failure), or when already connected at flush time.
 */
class FusedLocationManager extends BaseLocationManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private GoogleApiClient apiClient;
    /**
     * Periodic request, rebuilt by configureLocationRequest from the remote settings and used by
     * startListening.
     */
    private LocationRequest intervalRequest = new LocationRequest();
    /**
     * One-shot request reused on every call; requestUpdates overwrites its priority each time.
     */
    private final LocationRequest updateRequest = new LocationRequest();
    private LocationListener locationCallback;
    // TODO voir si on peut degager la requete et ajouter completelocationrequest ici

    FusedLocationManager(Context context) {
        super();
        // Each step logs its own failure, so a field can be left null, and later calls rely on
        // their catch blocks.
        try {
            buildApiClient(context);
            createLocationCallback(context);
            configureLocationRequest(context);
        } catch (Exception e) {
            LogManager.error("SPTLocationManagerFused", "Issue while creating SPTLocationManagerFused: " + e);
        }
    }

    private void configureLocationRequest(Context context) {
        intervalRequest = new LocationRequest();

        RemoteParameters remoteParameters = RemoteParameters.Companion.getInstance(context);
        // Minutes become milliseconds, e.g. 15 gives 900000, with at least 60000 ms between fixes.
        long intervalMs = TimeUnit.MINUTES.toMillis(remoteParameters.getLocationSettings().getLocationUpdatesInterval());
        intervalRequest.setInterval(intervalMs);
        intervalRequest.setFastestInterval(1000 * 60);
        intervalRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    synchronized private void buildApiClient(Context context) {
        try {
            // Registers this object for connection success, suspension and failure; the client is
            // only built here, and connect is called from flushPendingCallbacks.
            apiClient = new GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    // TODO fix setProvider unused?
                    .addApi(LocationServices.API).build();
        } catch (Exception e) {
            LogManager.error("SPTLocationManagerFused", "Issue while creating buildGoogleApiClient: " + e);
        }
    }

    private void createLocationCallback(final Context context) {
        try {
            locationCallback = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    try {
                        Location2 myLoc = new Location2(context, location);
                        if (isBetterLocation(myLoc, lastLocation)) {
                            lastLocation = myLoc;
                            if (locationListener != null)
                                locationListener.onLocationReceived(context, location);
                        }
                    } catch (Exception e) {
                        LogManager.error("SPTLocationManagerFused", "Issue while comparing locations: " + e);
                    }
                }
            };
        } catch (Exception e) {
            LogManager.error("SPTLocationManagerFused", "Issue while building location listener: " + e);
        }
    }

    @Override
    public void requestUpdates(final Context context) {
        try {
            // Fine permission gives high accuracy and coarse gives balanced power; with neither
            // permission, nothing is requested.
            if (hasFineLocationPermission(context)) {
                updateRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            } else if (hasCoarseLocationPermission(context)) {
                updateRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            } else {
                return;
            }

            // When apiClient.isConnected() is false nothing is requested, isRequestPending stays false and
            // no timeout is set.
            if (apiClient.isConnected()) {
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, updateRequest, locationCallback);
                //Simulate activity timeout
                isRequestPending = true;
                // After 10000 ms the callback is removed if a permission is still held, the flag
                // clears, and queued listeners get lastLocation; without a fix they stay queued.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (hasFineLocationPermission(context) || hasCoarseLocationPermission(context))
                                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, locationCallback);
                            isRequestPending = false;
                            if (lastLocation != null) {
                                for (LocationResultListener listener : pendingListeners) {
                                    listener.onLocation(lastLocation);
                                }
                                pendingListeners.clear();
                            }
                        } catch (Exception e) {
                            LogManager.error("SPTLocationManagerFused", "Issue while checking for permissions: " + e);
                        }
                    }
                }, 10000);
            }
        } catch (Exception e) {
            LogManager.error("SPTLocationManagerFused", "Issue while requesting active location: " + e);
        }
    }

    @Override
    public void startListening(Context context) {
        try {
            // Only fine permission starts periodic updates here; with coarse permission alone,
            // nothing is requested. Reached through startLocationUpdates, the client is already
            // connected, since the start callback runs only on a connected flush or in
            // onConnected.
            if (hasFineLocationPermission(context)) {
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, intervalRequest, createPendingIntent(context));
            }
        } catch (Exception e) {
            LogManager.error("SPTLocationManagerFused", "Issue while starting Listening for Locations: " + e);
        }
    }


    @Override
    public void stopListening(Context context) {
        try {
            // Removal is attempted only on a connected client.
            if (apiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, createPendingIntent(context));
            }
        } catch (Exception e) {
            LogManager.error("SPTLocationManagerFused", "Issue while unregistering listeners: " + e);
        }
    }

    @Override
    public void flushPendingCallbacks() {
        try {
            // When apiClient.isConnected() is false, apiClient.connect() is called and the queued
            // callbacks wait for onConnected or onConnectionFailed.
            if (!apiClient.isConnected()) {
                apiClient.connect();
            } else {
                notifyCallbacks(true);
            }
        } catch (Exception e) {
            LogManager.error("SPTLocationManagerFused", "Issue while requesting for connection: " + e);
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        try {
            // Runs the queued callbacks with false: a queued start clears isUpdatingLocation, and
            // a queued stop does nothing.
            notifyCallbacks(false);
        } catch (Exception e) {
            LogManager.error("SPTLocationManagerFused", "Issue while sending connection result on connection failed: " + e);
        }
    }

    /**
     * Queued callbacks are left untouched here and keep waiting for onConnected or onConnectionFailed.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        try {
            if (null != apiClient) {
                apiClient.reconnect();
            }
        } catch (Exception e) {
            LogManager.error("SPTLocationManagerFused", "Issue while attempting to reconnect: " + e);
        }

    }

    @Override
    public void onConnected(Bundle connectionHint) {
        try {
            // Runs the callbacks left waiting by flushPendingCallbacks with true, which starts or
            // stops periodic listening.
            notifyCallbacks(true);
        } catch (Exception e) {
            LogManager.error("SPTLocationManagerFused", "Issue while sending connection result: " + e);
        }
    }
}
