/*
 * Serves location through FusedLocationProviderClient. A one-shot request registers a
 * LocationCallback that removes itself on the first result, keeps the fix in lastLocation if
 * isBetterLocation accepts it, and answers the queued listeners; no timeout is scheduled. Periodic
 * updates go to the shared PendingIntent, and queued state callbacks run at once with true.
 */
package location;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.lorveria.helper.LogManager;

import java.util.concurrent.TimeUnit;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationServices;

import model.Location2;
import app.remote.RemoteParameters;

class FusedClientLocationManager extends BaseLocationManager {

    private final FusedLocationProviderClient fusedClient;

    FusedClientLocationManager(Context context) {
        this.fusedClient = LocationServices.getFusedLocationProviderClient(context);
    }

    @Override
    public void requestUpdates(final Context context) {
        // Fine permission asks for high accuracy; otherwise balanced power is used without
        // checking coarse permission, and a refusal arrives as the SecurityException caught below.
        LocationRequest request = new LocationRequest();
        if (hasFineLocationPermission(context)) {
            //TODO should this be balanced or high
            request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        } else {
            // TODO shouldn't this be no power ?
            request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        }
        // Set before the request so that listeners added meanwhile wait for this result. The
        // callback below clears it, as does a request that is refused.
        isRequestPending = true;
        try {
        // The null Looper has results delivered on the calling thread's looper.
        fusedClient.requestLocationUpdates(
                request, new LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        // Clearing the flag and unregistering on the first result makes the
                        // request one-shot. A null result or fix returns early and leaves the
                        // queued listeners waiting for a later request.
                        isRequestPending = false;
                        fusedClient.removeLocationUpdates(this);
                        if (locationResult == null || locationResult.getLastLocation() == null)
                            return;
                        try {
                            Location location = locationResult.getLastLocation();
                            Location2 myLoc = new Location2(context, location);
                            if (isBetterLocation(myLoc, lastLocation)) {
                                lastLocation = myLoc;
                                if (locationListener != null)
                                    locationListener.onLocationReceived(context, location);
                            }
                        } catch (Exception e) {
                            LogManager.error("SPTLocationManagerFusedClient", "Issue while requesting active location: " + e);
                        }
                        // Listeners are answered with lastLocation even when the new fix was not
                        // better; they stay queued only while no fix has ever arrived.
                        if (lastLocation != null) {
                            for (LocationResultListener listener : pendingListeners) {
                                listener.onLocation(lastLocation);
                            }
                            pendingListeners.clear();
                        }
                    }
                }, null);
        } catch (SecurityException e) {
            isRequestPending = false;
            LogManager.error("SPTLocationManagerFusedClient", "Issue while requesting active location: " + e);
        }
    }

    @Override
    public void startListening(Context context) {
        try {
            RemoteParameters remoteParameters = RemoteParameters.Companion.getInstance(context);

            LocationRequest locationRequest = new LocationRequest();
            // Minutes from the remote settings become milliseconds, e.g. 15 gives 900000, and
            // fixes come no faster than every 60000 ms.
            long intervalMs = TimeUnit.MINUTES.toMillis(remoteParameters.getLocationSettings().getLocationUpdatesInterval());
            locationRequest.setInterval(intervalMs);
            locationRequest.setFastestInterval(1000 * 60);
            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

            fusedClient.requestLocationUpdates(locationRequest, createPendingIntent(context));
            LogManager.info("SPTLocationManagerFusedClient", "Starting to listen for locations");
        } catch (SecurityException e) {
            LogManager.error("SPTLocationManagerFusedClient", "Issue while start listening for locs: " + e);
        }
    }

    @Override
    public void flushPendingCallbacks() {
        notifyCallbacks(true);
    }

    @Override
    public void stopListening(Context context) {
        // Removes only the periodic updates tied to the shared PendingIntent, because the one-shot
        // callback removes itself.
        fusedClient.removeLocationUpdates(createPendingIntent(context));
    }

}
