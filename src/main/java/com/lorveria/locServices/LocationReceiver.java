/*
 * Handles location broadcasts. Each result intent is filtered first: the device must not be in TV
 * mode, a ProximityManager must exist, and the location must pass LocationReceiverHelper's checks.
 * The last location in the intent is then handed to the manager as a LocationReceivedListener. Any
 * exception thrown by that listener is caught, logged and forwarded to the error handler instead
 * of escaping onReceive.
 */
package com.lorveria.locServices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.location.LocationResult;
import com.lorveria.ProximityManager;
import com.lorveria.helper.LogManager;

import reporting.ApiError;
import reporting.ErrorHandler;
import location.LocationReceivedListener;

public class LocationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // limit to phone mode
        if(LocationReceiverHelper.isTvMode(context)) return;

        // needs an initialized manager
        ProximityManager manager = ProximityManager.getInstance(context);
        // getInstance can return null; the broadcast is then ignored, and no location time is
        // saved because shouldProcessLocation is never reached.
        if(manager == null) return;

        if(LocationResult.hasResult(intent)) {

            // Only the newest location of the batch is used; earlier ones in the same result are
            // ignored.
            Location location = LocationResult.extractResult(intent).getLastLocation();

            // drop invalid or too frequent locations
            if(!LocationReceiverHelper.shouldProcessLocation(context, location))return;

            // inform upon a new location
            processLocation(context, location, manager);
        }
    }

    private static void notifyLocationReceived(@NonNull LocationReceivedListener listener, Context context, Location newLoc){
        listener.onLocationReceived(context, newLoc);
    }

    private void processLocation(@NonNull Context context, Location location, LocationReceivedListener manager) {
        Runnable runnable = ( )-> notifyLocationReceived(manager, context, location);
        try
        {
            runnable.run();
        }
        catch (Exception e)
        {
            // Catching here keeps a listener failure from propagating out of onReceive.
            reportError(context, e);
        }
    }

    private void reportError(Context context, Exception e) {
        String stack = Log.getStackTraceString(e);

        LogManager.logError("Android GeoDataManager", "Error while processing location" + stack);

        ApiError apiError = new ApiError("Android GeoDataManager", "Error while processing location", stack, null );
        new ErrorHandler(context).handleError(context, apiError);
    }
}
