/*
 * Decides whether, and with which permission list, to request location access, combining server
 * config in mConfig, persisted request state in mPermState and the running Android version.
 * requestGpsConsent is the main path: its defaults come from mUtils, canRequestLocPermission gates
 * it on timing and on held permissions, one branch picks the request by type and SDK level, and
 * updateLocPermStatus then records the request. The permissionGranted and authenticated fields of
 * mPermState serve as "already asked" markers, which isTimingMatching reads to choose
 * first-request or retry timing. applyServerConfig feeds server JSON into mConfig, and
 * setLocationStatus stores the status that isStatusChanged compares against.
 */
package com.lorveria.permissions

import android.Manifest
import android.app.Activity
import android.content.Context
import android.os.Build
import androidx.annotation.Keep
import androidx.annotation.RequiresApi
import com.lorveria.LorveRia
import com.lorveria.helper.LogManager
import com.lorveria.helper.PreferenceHelper
import com.lorveria.permissions.model.LocPermServerConfig
import gps.auth.GpsAuthState
import app.location.permission.LocationPermissionUtils
import org.json.JSONObject

/**
 * mContext is the application context, so the instance holds no Activity; it is also the context
 * used by requestGpsConsent's default arguments.
 */
class LocPermissionManager(
    context: Context,
    private val mUtils: LocationPermissionUtils = LocationPermissionUtils(),
    private val mConfig: LocPermServerConfig = LocPermServerConfig.loadConfig(context),
    private val mPermState: GpsAuthState = GpsAuthState.loadState(context),
    private val mContext: Context = context.applicationContext
) {

    constructor(context: Context) : this(context, LocationPermissionUtils())

    /**
     * BOTH counts as both foreground and background, and NONE counts as neither, which drives the
     * branches in getRequiredPermissions and isTimingMatching.
     */
    @Keep
    enum class LocPermType {
        FOREGROUND, BACKGROUND, NONE, BOTH;

        fun isBackground(): Boolean {
            return this == BACKGROUND || this == BOTH
        }

        fun isForeground(): Boolean {
            return this == FOREGROUND || this == BOTH
        }
    }

    @Keep
    enum class LocationStatus {
        ALWAYS_DENIED, NOT_DETERMINED, DENIED, ALWAYS, WHEN_IN_USE
    }

    /**
     * Records that a request was made rather than granted; it sets the marker for the requested
     * kind, resets the count and stamps the time before saving.
     */
    private fun updateLocPermStatus(context: Context, type: LocPermType) {
        LogManager.log(TAG, "update LocPermStatus")
        when (type) {
            LocPermType.FOREGROUND -> mPermState.permissionGranted = true

            LocPermType.BACKGROUND -> mPermState.authenticated = true

            LocPermType.BOTH -> {
                mPermState.permissionGranted = true
                mPermState.authenticated = true
            }

            // NONE leaves count, timestamp and stored state untouched.
            LocPermType.NONE -> return
        }
        mPermState.count = 0
        mPermState.timestamp = System.currentTimeMillis()

        mPermState.saveState(context)
    }

    /**
     * Below Android 10 any type passes once timing matches. For example, BOTH on API 30 without
     * fine location fails the second check and returns false.
     */
    private fun canRequestLocPermission(
        context: Context,
        type: LocPermType,
        permUtils: LocationPermissionUtils = mUtils
    ): Boolean {
        if (!isTimingMatching(type.isBackground())) {
            LogManager.log(TAG, "Couldn't ask for loc permission, timing not matching")
            return false
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            LogManager.log(TAG, "Server Ask Type: " + mConfig.askType)
            LogManager.log(TAG, "While in Use: " + permUtils.hasFineLocation(context))
            // Background access is only requested once the foreground permission is held
            if (type.isBackground()) {
                return permUtils.hasFineLocation(context)
            }
        }
        return true
    }

    // Uses the repeat-request timing once this kind of permission was already asked for
    private fun isTimingMatching(background: Boolean): Boolean {
        // BOTH is treated as background here, so only the authenticated marker is consulted.
        val alreadyAsked = if (background) mPermState.authenticated else mPermState.permissionGranted
        return if (alreadyAsked) {
            mUtils.isRetryAllowed(background, mPermState, mConfig)
        } else {
            mUtils.isFirstRequestAllowed(background, mPermState, mConfig)
        }
    }

    /**
     * A JSON object without "location_request" makes parseJson receive an empty object.
     */
    fun applyServerConfig(context: Context, json: JSONObject) {
        var locationRequest: JSONObject

        locationRequest = JSONObject()

        if (json.has("location_request")) {
            locationRequest = json.getJSONObject("location_request") ?: return
        }


        mConfig.parseJson(context, locationRequest)
    }

    /**
     * On Android 10 fine location is requested alongside background, while on later versions the
     * array holds only background location. The method returns true without checking the result.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    fun requestBackgroundPermission(activity: Activity?): Boolean {
        val permissionPasser = java.util.ArrayList<String>()

        permissionPasser.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION)

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            permissionPasser.add(Manifest.permission.ACCESS_FINE_LOCATION)
        }
        val permissions: Array<String> = permissionPasser.toTypedArray()
        mUtils.requestPermissions(activity, permissions)

        return true
    }

    /**
     * Defaults are evaluated at call time, in order, so shouldRGPS uses the perm just computed,
     * and these mUtils calls run even when activity is null. A request is made only when wrongS is
     * false and shouldRGPS is true; BOTH, NONE and BACKGROUND outside Android 10 fall through and
     * return false. For example, FOREGROUND on API 30 takes the third branch.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    @JvmOverloads
    fun requestGpsConsent(
        activity: Activity?,
        forBackground: Boolean,
        wrongS: Boolean = mUtils.shouldAskForLocation(mContext, forBackground, mConfig),
        perm: LocPermType = mUtils.getPermissionTypeToRequest(mContext, mConfig.askType),
        shouldRGPS: Boolean = canRequestLocPermission(mContext, perm)
    ): Boolean {
        if (activity == null) return false
        var requested = false

        LogManager.log(
            TAG,
            " *************** Request Gps Consent ***************"
        )
        LogManager.log(
            TAG,
            "WrongS: " + wrongS + ", perm: " + perm + ", shouldRGPS: " + shouldRGPS
        )

        if (wrongS == false && shouldRGPS) {
            if (LocPermType.FOREGROUND == perm && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                mUtils.requestPermissions(activity, getRequiredPermissions(perm))
                updateLocPermStatus(mContext, perm)

                // Only a foreground request on Android 10 sets the on-demand server-based
                // background flag.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                    setOnDemandServerBasedBg(mContext, true)
                }
                requested = true

            } else if (LocPermType.BACKGROUND == perm && Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                requestBackgroundPermission(activity)
                updateLocPermStatus(mContext, perm)
                requested = true

            } else if (LocPermType.FOREGROUND == perm && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                requestForegroundPermission(activity)
                updateLocPermStatus(mContext, perm)
                requested = true
            }
        }
        return requested
    }

    /**
     * The flag is read back through the companion's isOnDemandServerBased without an instance.
     */
    private fun setOnDemandServerBasedBg(context: Context, isBackgroundServerBased: Boolean = true) {
        PreferenceHelper.putBoolean(context, ON_DEMAND_SERVER_BASED_BG, isBackgroundServerBased)
    }

    /**
     * Unlike the requestGpsConsent paths, this does not record the request in mPermState.
     */
    fun requestForegroundPermission(activity: Activity?): Boolean {
        mUtils.requestPermissions(activity, getRequiredPermissions(LocPermType.FOREGROUND))
        return true
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    @JvmOverloads
    fun showEvtaZaOrRequest(activity: Activity?, bg: Boolean = true): Boolean {
        return if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            requestBackgroundPermission(activity)
        } else {
            if (bg) {
                LorveRia.evtaZa.displayEvtaZa(activity)
                return true
            } else {
                requestBackgroundPermission(activity)
            }
        }
    }

    /**
     * On Android 10 and above nothing is requested and false is returned.
     */
    fun requestForegroundPermissionLegacy(activity: Activity?): Boolean {
        var requested = false
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            mUtils.requestPermissions(
                activity,
                getRequiredPermissions(LocPermType.FOREGROUND)
            )
            updateLocPermStatus(mContext, LocPermType.FOREGROUND)
            requested = true
        }
        return requested
    }

    @RequiresApi(Build.VERSION_CODES.M)
    fun requestGpsPermForWhenTrigg(activity: Activity) {
        if (!mUtils.hasFineLocation(activity)) {
            mUtils.requestPermissions(activity, getRequiredPermissions(LocPermType.FOREGROUND))
            setOnDemandServerBasedBg(activity)
            updateLocPermStatus(activity, LocPermType.FOREGROUND)
        }
    }

    /**
     * By default it compares the status mUtils reports now with the status last stored in
     * mPermState.
     */
    @JvmOverloads
    fun isStatusChanged(context: Context?,
                        currentStatus: LocationStatus = mUtils.getLocationStatus(context),
                        sentStatus: LocationStatus = mPermState.locationStatus): Boolean {
        return currentStatus != sentStatus
    }

    /**
     * updateLocPermStatus resets this count to 0 after each recorded request.
     */
    fun refreshPermState(context: Context) {
        mPermState.incrementCount(context)
    }

    @JvmOverloads
    fun setLocationStatus(context: Context,
                          newStatus: LocationStatus = mUtils.getLocationStatus(context)) {
        mPermState.updateLocationStatus(context, newStatus)
    }

    /**
     * Examples: FOREGROUND on API 29 gives [FINE]; FOREGROUND on API 31 gives [FINE, COARSE];
     * BACKGROUND on API 29 gives [COARSE, BACKGROUND]; BOTH on API 29 gives [FINE, BACKGROUND].
     */
    private fun getRequiredPermissions(type: LocPermType): Array<String> {
        val permissionPasser = java.util.ArrayList<String>()

        if (type.isForeground()) {
            permissionPasser.add(Manifest.permission.ACCESS_FINE_LOCATION)

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                permissionPasser.add(Manifest.permission.ACCESS_COARSE_LOCATION)
            }
        } else {
            permissionPasser.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        }

        // Background location is requested together with the others only on Android 10
        if (type.isBackground()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                permissionPasser.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            }
        }
        return permissionPasser.toTypedArray()
    }

    /**
     * Reflects whether mConfig is loaded, not the on-demand preference flag.
     */
    fun isServerBasedEnabled(): Boolean {
        return mConfig.isLoaded
    }

    companion object {
        private const val ON_DEMAND_SERVER_BASED_BG = "onDemandServerBasedBg"
        private const val TAG = "LocPermissionManager"

        fun isOnDemandServerBased(context: Context): Boolean {
            val isBackgroundServerBased =
                PreferenceHelper.getBoolean(context, ON_DEMAND_SERVER_BASED_BG)
            return isBackgroundServerBased
        }
    }
}
