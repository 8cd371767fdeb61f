/*
 * Provides the filters LocationReceiver applies before accepting a location: a UI-mode check and a
 * rate limit. The rate limit keeps the time of the last accepted location in preferences, so it
 * holds across separate broadcasts.
 */
package com.lorveria.locServices;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.location.Location;

import androidx.annotation.Nullable;

import com.lorveria.helper.LogManager;
import com.lorveria.helper.PreferenceHelper;

import java.util.Date;

public class LocationReceiverHelper {
    /**
     * returns true if we are in TV mode or if the UI mode service is unavailable
     */
    static boolean isTvMode(Context context) {
        UiModeManager uiModeManager = (UiModeManager)context.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager == null || uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    static boolean shouldProcessLocation(Context context, @Nullable Location location) {
        // received new loc
        if(location != null && location.getTime() != new Date(0).getTime() && !isTooSoonSinceLastLocation(context, location.getTime())) {
            LogManager.log("LocationReceiverHelper", "************ RECEIVED A NEW LOCATION ****************", LogManager.Level.DEBUG);
            saveLastLocationTime(context, location.getTime());
            return true;
        } else {
            LogManager.log("LocationReceiverHelper", "Received a new location but dropped it because it" + ((location == null) ? " was null." : " had non desired time."), LogManager.Level.WARNING);
        }
        return false;
    }

    static boolean isTooSoonSinceLastLocation(Context context, long locationTime) {
        // Example: stored 10000 and new 14000 give 4000 < 5000, so it is too soon; new 15000 gives
        // exactly 5000 and is accepted.
        return locationTime - PreferenceHelper.getLong(context, "last_loc_received_time") < 5000;
    }

    private static void saveLastLocationTime(Context context, long lastLocationTime) {
        PreferenceHelper.putLong(context, "last_loc_received_time", lastLocationTime);
    }
}
