/*
 * Holds GPS permission and location status and persists the whole object as one saved preference
 * object under a fixed key, which StateLoader.loadState restores.
 */
package gps.auth

import android.content.Context
import com.lorveria.helper.PreferenceHelper
import com.lorveria.permissions.LocPermissionManager

/**
 * GpsAuthState class
 */
open class GpsAuthState {

    // region Public Fields
    var permissionGranted = false
    /**
     * Only incrementCount and updateLocationStatus save automatically; changes to the plain var
     * fields persist only once saveState is called.
     */
    var authenticated = false
    var timestamp = 0L
    var count = 0
    var locationStatus = LocPermissionManager.LocationStatus.NOT_DETERMINED
        private set
    // endregion

    // region Public methods
    open fun incrementCount(context: Context) {
        count++
        saveState(context)
    }

    open fun updateLocationStatus(
        context: Context,
        status: LocPermissionManager.LocationStatus
    ) {
        locationStatus = status
        saveState(context)
    }
    // endregion

    // region Persistence
    open fun saveState(context: Context) {
        PreferenceHelper.saveObject(context, "SPTGpsAuthState", this)
    }
    // endregion
    // region StateLoader Class
    /**
     * StateLoader class
     */
    companion object StateLoader {
        fun loadState(context: Context): GpsAuthState {
            // When nothing is loaded, a new default instance is returned, with count 0 and status
            // NOT_DETERMINED.
            return PreferenceHelper.loadObject(context, "SPTGpsAuthState", GpsAuthState::class.java)
                ?: GpsAuthState()
        }
    }

    // endregion
}
