package app.location.permission

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build.VERSION
import android.os.Build.VERSION_CODES
import androidx.core.content.ContextCompat
import app.device2.SdkSettings
import app.system.SdkVersionInfo
import com.lorveria.helper.LogManager
import com.lorveria.permissions.LocPermissionManager
import com.lorveria.permissions.LocPermissionManager.LocPermType
import com.lorveria.permissions.LocPermissionManager.LocationStatus
import com.lorveria.permissions.model.LocPermServerConfig
import com.lorveria.permissions.model.LocPermServerConfig.ServerAskType
import gps.auth.GpsAuthState
import java.util.concurrent.TimeUnit

class LocationPermissionUtils : BasePermissionChecker() {
    /**
     * Whether location is allowed at all times:
     * fine location below API 29, fine plus background location from API 29
     */
    @JvmOverloads
    fun isAlwaysLocationAllowed(context: Context, sdk: Int = VERSION.SDK_INT): Boolean {
        // Below API 23 there are no runtime permissions, so location counts as granted at install
        // and this returns true.
        if (sdk >= VERSION_CODES.M) {
            if (sdk < VERSION_CODES.Q) {
                return hasFineLocation(context)
            } else {
                // api >= 29
                if (!hasFineLocation(context) || !hasBackgroundLocation(context, sdk)) {
                    return false
                }
            }
        }
        // api < 23, or fine and background location granted
        return true
    }

    /**
     * Check if the app already has location and return its approximate accuracy
     */
    fun getAccuracyType(context: Context): String {
        // fullAccuracy when there is no location permission at all or fine is granted.
        // reducedAccuracy when hasLocationPermission or coarse location holds without fine.
        val isFullAccuracy = !(hasLocationPermission(context) || hasCoarseLocation(context)) || hasFineLocation(context)
        return if (isFullAccuracy) "fullAccuracy" else "reducedAccuracy"
    }


    /**
     * Return a safe flag if app has permission to retrieve location depending on SDK version
     * On >= 29, we need to check if app has permission to get location when it as foreground/or if it has background permission
     */
    @JvmOverloads
    fun hasLocationPermission(context: Context, sdk: Int = VERSION.SDK_INT): Boolean {
        var flPerm = false
        if (sdk >= VERSION_CODES.M) {
            flPerm = if (sdk < VERSION_CODES.Q) {
                hasFineLocation(context)
            } else {
                hasFineLocation(context) || hasBackgroundLocation(context)
            }
        } else {
            // api < 23
            flPerm = true
        }
        return flPerm
    }



    /**
     * Get the permission request we must do to obtain location
     * Below API 29 only the foreground permission is requested
     * On API 29 foreground and background can be requested together, depending on the server ask type
     * Above API 29 foreground is requested first, then background
     */
    fun getPermissionTypeToRequest(
        context: Context,
        serverAskType: ServerAskType,
        fineLocation: Boolean = hasFineLocation(context),
        backgroundLocation: Boolean = hasBackgroundLocation(context)
    ): LocPermType {
        val permNeeded: LocPermType
        val sdk = SdkVersionInfo
        // Fine location is the only gate below API 29 because background location does not exist
        // there as a separate permission.
        if (sdk.getSdkVersion() < VERSION_CODES.Q) {
            permNeeded = if (fineLocation) LocPermType.NONE else LocPermType.FOREGROUND
        } else if (sdk.getSdkVersion() == VERSION_CODES.Q) {
            if (!fineLocation && serverAskType == ServerAskType.ALWAYS) {
                permNeeded = LocPermType.BOTH
            } else if (!fineLocation && serverAskType == ServerAskType.WHEN_IN_USE_FIRST) {
                permNeeded = LocPermType.FOREGROUND
            } else if (!backgroundLocation) {
                permNeeded = LocPermType.BACKGROUND
            } else {
                permNeeded = LocPermType.NONE
            }
        } else {
            // api > 29
            if (!fineLocation) {
                permNeeded = LocPermType.FOREGROUND
            } else if (!backgroundLocation) {
                permNeeded = LocPermType.BACKGROUND
            } else {
                permNeeded = LocPermType.NONE
            }
        }
        return permNeeded
    }


    @JvmOverloads
    fun hasBackgroundLocation(context: Context, sdk: Int = VERSION.SDK_INT): Boolean {
        // Below API 29 a fine grant also covers background use, so the fine check stands in for
        // it.
        return if (sdk >= VERSION_CODES.Q) ContextCompat.checkSelfPermission(
            context,
            "android.permission.ACCESS_BACKGROUND_LOCATION"
        ) == PackageManager.PERMISSION_GRANTED else hasFineLocation(
            context
        )
    }

    /**
     * Checks whether the location request can be skipped
     * @return true when Always location is already granted, when the on-demand permission state check
     * returns false, or when there is no consent flow and the config does not allow asking without consent
     */
    fun shouldAskForLocation(
        context: Context,
        hasConsentFlow: Boolean,
        locPermConfig: LocPermServerConfig,
        hasAllowedStatus: Boolean = isAlwaysLocationAllowed(context)
    ): Boolean {
        return if (hasAllowedStatus) {
            LogManager.log("LocationPermsUtils", "Location Always already granted")
            true
        } else {
            var isOnDemand = false
            if (SdkSettings.isLocationOnDemand(context)) {
                // In on-demand mode the result is the inverse of refreshPermState, and this early
                // return skips the consent rules below.
                isOnDemand = !LocPermissionManager.isOnDemandServerBased(context)
                return isOnDemand
            } else {
                // With a consent flow, or a config that allows asking without consent, the request
                // is not skipped (false).
                if (hasConsentFlow || locPermConfig.askIfNoConsent) {
                    isOnDemand = false
                } else {
                    LogManager.log("LocationPermsUtils", "Ask no consent false")
                    isOnDemand = true
                }
                isOnDemand
            }
        }
    }


    /**
     * First request requirements from the server config:
     * - minimum number of launches and minimum elapsed days
     */
    fun isFirstRequestAllowed(
        isIDFAorAAID: Boolean,
        locPermState: GpsAuthState,
        locPermConfig: LocPermServerConfig,
        nowTimeMs: Long = System.currentTimeMillis()
    ): Boolean {
        LogManager.log("LocationPermsUtils", "checkFirstRequestConditions()")
        val pastTimeMs = locPermState.timestamp
        val minLaunches: Int
        val minDays: Int
        // When isIDFAorAAID is true, the first request and the retry share the same promote
        // thresholds.
        if (isIDFAorAAID) {
            minLaunches = locPermConfig.iosPromoteMinLaunches
            minDays = locPermConfig.iosPromoteMinDays
        } else {
            minLaunches = locPermConfig.askMinLaunches
            minDays = locPermConfig.askMinDays
        }
        return meetsLaunchAndDurationThreshold(
            minLaunches,
            locPermState.count,
            minDays,
            pastTimeMs,
            nowTimeMs
        )
    }

    fun getLocationStatus(context: Context?, sdk: Int = VERSION.SDK_INT): LocationStatus {
        // A null context gives NOT_DETERMINED rather than throwing.
        if (context == null) {
            return LocationStatus.NOT_DETERMINED
        }
        val contextNonNull = context.applicationContext
        if (isAlwaysLocationAllowed(contextNonNull, sdk)) {
            return LocationStatus.ALWAYS
        }
        // The checks run from the strongest grant down, so an ALWAYS grant is never reported as
        // WHEN_IN_USE.
        if (hasFineWithoutBackground(contextNonNull)) {
            return LocationStatus.WHEN_IN_USE
        }
        if (isPermissionDenied(contextNonNull, "android.permission.ACCESS_FINE_LOCATION")) {
            return LocationStatus.DENIED
        }
        return if (isPermanentlyDenied(contextNonNull, "android.permission.ACCESS_FINE_LOCATION")) LocationStatus.ALWAYS_DENIED else LocationStatus.NOT_DETERMINED
    }

    /**
     * Retry requirements from the server config:
     * - minimum number of launches and minimum elapsed days
     */
    fun isRetryAllowed(
        isIDFAorAAID: Boolean,
        locPermState: GpsAuthState,
        locPermConfig: LocPermServerConfig,
        nowTimeMs: Long = System.currentTimeMillis()
    ): Boolean {
        LogManager.log("LocationPermsUtils", "checkRetryConditions()")
        var pastTimeMs = locPermState.timestamp
        var minLaunches: Int
        var minDays: Int
        if (isIDFAorAAID) {
            minLaunches = locPermConfig.iosPromoteMinLaunches
            minDays = locPermConfig.iosPromoteMinDays
        } else {
            minLaunches = locPermConfig.retryMinLaunches
            minDays = locPermConfig.retryMinDays
        }
        return meetsLaunchAndDurationThreshold(
            minLaunches,
            locPermState.count,
            minDays,
            pastTimeMs,
            nowTimeMs
        )
    }

    @JvmOverloads
    fun hasFineWithoutBackground(context: Context, sdk: Int = VERSION.SDK_INT): Boolean {
        return sdk >= VERSION_CODES.Q && hasFineLocation(context) && !hasBackgroundLocation(context)
    }


    fun hasFineLocation(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            "android.permission.ACCESS_FINE_LOCATION"
        ) == PackageManager.PERMISSION_GRANTED
    }

    fun hasCoarseLocation(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            "android.permission.ACCESS_COARSE_LOCATION"
        ) == PackageManager.PERMISSION_GRANTED
    }

    companion object {
        private fun meetsLaunchAndDurationThreshold(
            minLaunches: Int,
            launches: Int,
            minDays: Int,
            timestamp: Long,
            nowTimeMs: Long
        ): Boolean {
            val elapsedMs = nowTimeMs - timestamp
            val minElapsedMs = TimeUnit.DAYS.toMillis(minDays.toLong())
            // Launches are inclusive, elapsed time is strict. With minDays = 2 the minimum is
            // 172,800,000 ms, so exactly two days elapsed still fails. With minDays = 0 any
            // positive elapsed time passes.
            val conditionsPass = launches >= minLaunches && elapsedMs > minElapsedMs
            // Only for logging. toHours truncates, so 47.9 h logs as 47.
            val hours = TimeUnit.MILLISECONDS.toHours(elapsedMs)
            LogManager.log("LocationPermsUtils", "Number launches: $launches/$minLaunches")
            LogManager.log("LocationPermsUtils", "Elapsed: $hours / $minDays d")
            return conditionsPass
        }
    }
}
