package location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationRequest;
import com.lorveria.helper.LogManager;

import java.util.concurrent.TimeUnit;

import m5.e_2;
import m5.f_2;

import model.Location2;
import app.remote.RemoteParameters;

/**
 * Queued state callbacks run only once the client reports C (success) or O (failure), or when
 * already connected at flush time.
 */
class FusedLocationManager extends BaseLocationManager implements com.google.android.gms.common.api.f_2.b_2, com.google.android.gms.common.api.f_2.c_2 {
    private com.google.android.gms.common.api.f_2 apiClient;
    private LocationRequest intervalRequest = new LocationRequest();
    private final LocationRequest updateRequest = new LocationRequest();
    private e_2 locationCallback;
    // TODO voir si on peut degager la requete et ajouter completelocationrequest ici

    FusedLocationManager(Context context) {
        // The steps run in this order. If one throws, the later ones are skipped and the error is
        // only logged.
        super();
        try {
            buildApiClient(context);
            createLocationCallback(context);
            configureLocationRequest(context);
        } catch (Exception e) {
            LogManager.error("SPTLocationManagerFused", "Issue while creating SPTLocationManagerFused: " + e);
        }
    }

    private void configureLocationRequest(Context context) {
        // Replaces the field-initialised request, so only the settings below apply.
        intervalRequest = new LocationRequest();

        RemoteParameters remoteParameters = RemoteParameters.Companion.getInstance(context);
        // Example: 15 minutes becomes 900000 ms.
        long intervalMs = TimeUnit.MINUTES.toMillis(remoteParameters.getLogStore().getLocationIntervalMinutes());
        intervalRequest.V(intervalMs);
        // 1000 * 60 is 60000 ms, one minute.
        intervalRequest.U(1000 * 60);
        intervalRequest.W(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    synchronized private void buildApiClient(Context context) {
        try {
            apiClient = new com.google.android.gms.common.api.f_2.a_2(context)
                    .b(this)
                    .c(this)
                    // TODO fix setProvider unused?
                    .a(f_2.a).d();
        } catch (Exception e) {
            LogManager.error("SPTLocationManagerFused", "Issue while creating buildGoogleApiClient: " + e);
        }
    }

    private void createLocationCallback(final Context context) {
        try {
            locationCallback = new e_2() {
                @Override
                public void onLocationChanged(Location location) {
                    try {
                        Location2 myLoc = new Location2(context, location);
                        // Errors are logged inside the callback, so one failing fix does not end
                        // it.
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
            // Fine permission chooses PRIORITY_HIGH_ACCURACY and coarse
            // PRIORITY_BALANCED_POWER_ACCURACY. With neither, nothing is requested and queued
            // listeners keep waiting. updateRequest is shared, so each call overwrites the
            // previous priority.
            if (hasFineLocationPermission(context)) {
                updateRequest.W(LocationRequest.PRIORITY_HIGH_ACCURACY);
            } else if (hasCoarseLocationPermission(context)) {
                updateRequest.W(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            } else {
                return;
            }

            // When apiClient.i() is false nothing is requested, isRequestPending stays false and
            // no timeout is set.
            if (apiClient.i()) {
                f_2.b.c(apiClient, updateRequest, locationCallback);
                //Simulate activity timeout
                isRequestPending = true;
                // After 10000 ms the active request ends and the best fix goes to all waiting
                // listeners. Without a fix, they stay queued.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (hasFineLocationPermission(context) || hasCoarseLocationPermission(context))
                                f_2.b.d(apiClient, locationCallback);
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
            // Coarse permission alone starts no background listening here.
            if (hasFineLocationPermission(context)) {
                f_2.b.a(apiClient, intervalRequest, createPendingIntent(context));
            }
        } catch (Exception e) {
            LogManager.error("SPTLocationManagerFused", "Issue while starting Listening for Locations: " + e);
        }
    }


    @Override
    public void stopListening(Context context) {
        try {
            if (apiClient.i()) {
                f_2.b.b(apiClient, createPendingIntent(context));
            }
        } catch (Exception e) {
            LogManager.error("SPTLocationManagerFused", "Issue while unregistering listeners: " + e);
        }
    }

    @Override
    public void flushPendingCallbacks() {
        try {
            // When apiClient.i() is false, apiClient.d() is called and the queued callbacks wait
            // for C or O.
            if (!apiClient.i()) {
                apiClient.d();
            } else {
                notifyCallbacks(true);
            }
        } catch (Exception e) {
            LogManager.error("SPTLocationManagerFused", "Issue while requesting for connection: " + e);
        }
    }

    /**
     * Queued callbacks get false, which makes startLocationUpdates clear its updating flag.
     */
    @Override
    public void O(@NonNull ConnectionResult result) {
        try {
            notifyCallbacks(false);
        } catch (Exception e) {
            LogManager.error("SPTLocationManagerFused", "Issue while sending connection result on connection failed: " + e);
        }
    }

    /**
     * Queued callbacks are left untouched here and keep waiting for C or O.
     */
    @Override
    public void K(int cause) {
        try {
            if (null != apiClient) {
                apiClient.j();
            }
        } catch (Exception e) {
            LogManager.error("SPTLocationManagerFused", "Issue while attempting to reconnect: " + e);
        }

    }

    /**
     * Runs the callbacks queued while waiting, with success.
     */
    @Override
    public void C(Bundle connectionHint) {
        try {
            notifyCallbacks(true);
        } catch (Exception e) {
            LogManager.error("SPTLocationManagerFused", "Issue while sending connection result: " + e);
        }
    }
}
