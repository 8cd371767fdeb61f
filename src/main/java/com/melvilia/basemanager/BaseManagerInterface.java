package com.melvilia.basemanager;

import android.app.Activity;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * Public contract of the beacon manager, implemented by BaseManager.
 */
@Keep
public interface BaseManagerInterface {
    /**
     * Same as the two-argument form with no additional permissions.
     */
    void askPermissions(@NonNull Activity activity);

    /**
     * Ask required permissions. If additionalPermissions are provided,
     * also these will be requested.
     *
     * @param activity              Activity to request the permissions.
     * @param additionalPermissions Additional required permissions to request.
     */
    void askPermissions(@NonNull Activity activity, @Nullable List<String> additionalPermissions);

    /**
     * @return Permissions required for the current app configuration, required in order to
     * make the SDK work properly.
     */
    String[] getRequiredPermissions();

    /**
     * @return Permissions required for the current app configuration, plus the additional ones
     * provided, required in order to make the SDK work properly.
     */
    String[] getRequiredPermissions(@Nullable List<String> additionalPermissions);

    /**
     * \deprecated
     * Check if user has enabled tracking through a CMP
     *
     * @return A boolean which indicates if tracking is either enabled (true) or disabled (false).
     * @deprecated
     *
     * Use hasTrackingGeodataEnabled or hasTrackingGeomediaEnabled.
     */
    @Deprecated
    @SuppressWarnings("unused")
    boolean hasTrackingEnabled();

    /**
     * Check if user has enabled geotracking through a CMP
     *
     * @return A boolean which indicates if tracking is either enabled (true) or disabled (false).
     */
    @SuppressWarnings("unused")
    boolean hasTrackingGeodataEnabled();

    /**
     * Check if user has enabled geomedia through a CMP
     *
     * @return A boolean which indicates if tracking is either enabled (true) or disabled (false).
     */
    @SuppressWarnings("unused")
    boolean hasTrackingGeomediaEnabled();

    /**
     * \deprecated
     * Pass the result if the permissions request
     * @deprecated
     * Deprecated, use onRequestPermissionsResult
     * */
    @Deprecated
    void onRequestPermissionResult(int requestCode, @NonNull String[] permissions, int[] grantResults);


    /**
     * Your activity receives the result of a permissions request
     */
    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, int[] grantResults);


    /**
     * In BaseManager this records a new opt-in date through the privacy manager.
     */
    void resfreshOptinTrackingDate();

    /**
     * Set Debug
     *
     * @param debug
     */
    void setDebug(boolean debug);

    /**
     * Set a delegate object that responds to manager lifecycle callbacks
     * @param listener The listener.
     */
    void setListener(ManagerListener listener);

    /**
     * \deprecated
     *
     * @param enabled
     * @deprecated
     *
     * Deprecated, this method does not have any effect.
     * See provided setTrackingGeomediaEnabled and setTrackingGeodataEnabled
     */
    @Deprecated
    @SuppressWarnings("unused")
    void setTrackingEnabled(boolean enabled);

    /**
     * Turns geodata tracking on or off through the privacy manager.
     */
    @SuppressWarnings("unused")
    void setTrackingGeodataEnabled(boolean enabled);

    /**
     * Turns geomedia tracking on or off through the privacy manager.
     */
    @SuppressWarnings("unused")
    void setTrackingGeomediaEnabled(boolean enabled);

    /**
     * In BaseManager this returns the same result as shouldAskTrackingPreferences.
     */
    boolean shouldAskTracking();

    /**
     * True when the stored opt-in has expired for the configured interval.
     */
    boolean shouldAskTrackingPreferences();

    /**
     * Starts monitoring. Creates the specific BeaconManager
     * instance that keeps track of beacons.
     */
    @SuppressWarnings("unused")
    void startMonitoring();

    /**
     * Receives error messages, such as missing BLE, missing location permission or no client id.
     */
    interface ManagerListener {
        /**
         * Notify the host application the manager has encountered an error.
         *
         * @param message The error message.
         */
        void onError(@NonNull String message);
    }

}
