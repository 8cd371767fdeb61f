/*
 * Builds the device-parameter JSON and decides when a fresh copy differs enough to matter.
 * createParamsJson reads consent, identifiers, location permission, hardware and SDK settings on
 * each call, and nests the extraIdsToJson output under "extraIds". hasPriorityChanged then
 * compares such an object with an earlier one on a fixed key list. mergeExtraIds folds new IDs
 * into saved ones. The two staleness checks compare saved timestamps with hour limits taken from
 * RemoteParameters unless the caller passes them.
 */
package app.device2

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.text.TextUtils
import app.geodata.DataManager
import app.location.permission.LocationPermissionUtils
import app.remote.RemoteParameters
import app.time.TimeWindowUtils
import com.lorveria.consents.ConsentsManager
import com.lorveria.helper.LogManager
import com.lorveria.helper.PreferenceHelper
import com.lorveria.iab.ConsentStorageApi
import com.lorveria.toolbox.SPTExtraIds
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.json.JSONObject

object DeviceDataUtils {

    private const val LOG_TAG = "DeviceDataUtils"

    /**
     * Mutates and returns savedIds. Each non-null field of newIds overwrites the saved one, and
     * null fields keep the saved value, so an ID can't be cleared here. Example: saved email a and
     * phone p, new email b and phone null, gives email b and phone p.
     */
    @JvmStatic
    fun mergeExtraIds(savedIds: SPTExtraIds, newIds: SPTExtraIds): SPTExtraIds {
        newIds.email?.let { savedIds.email = it }
        newIds.emailHash?.let { savedIds.emailHash = it  }
        newIds.phone?.let { savedIds.phone = it  }
        newIds.id5UniversalID?.let { savedIds.id5UniversalID = it  }
        return savedIds
    }

    /**
     * Android's JSONObject.put removes the key when the value is null. So idfa is absent when gaid
     * is null, and nbLocations or nbVisits are absent when the DataManager returns a null list.
     * adTracking and tracking both carry isTracking.
     */
    @JvmStatic
    fun createParamsJson(
        context: Context,
        consentStorageAPI: ConsentStorageApi,
        deviceData: DeviceData,
        geoDataManager: DataManager,
        isTracking: Boolean,
        timeStampSptConsentUpdate: Long,
        nbLaunchesSinceLastConsentRequest: Int
    ): JSONObject {
        val locationPermissionUtils = LocationPermissionUtils()
        // A missing preference becomes "", which selects the bare sdkVersion below.
        val sptSdkType = PreferenceHelper.retrieveString("sptSdkType", context) ?: ""
        return JSONObject().apply {
            put("os", "Android")
            put("sptConsent", ConsentsManager.getSptConsent(context))
            put("idfa", deviceData.gaid)
            put("idfv", deviceData.uuidV)
            put("adTracking", isTracking)
            put("locationAuthorized", locationPermissionUtils.isAlwaysLocationAllowed(context))
            put("locationAccuracyAuthorization", locationPermissionUtils.getAccuracyType(context))
            put("locationStatus", locationPermissionUtils.getLocationStatus(context))
            put("bluetoothActivated", isBluetoothEnabled())
            put("deviceModel", SystemState.getInstance(context).getManufacturerModel())
            put("systemVersion", SystemState.getInstance(context).getSdkVersion())
            // A stored type T gives the base version followed by "-T". An empty type gives the
            // base version alone.
            put("sdkVersion", when {
                sptSdkType.isEmpty() -> "2.5.25"
                else -> "2.5.25-$sptSdkType"
            })
            put("appVersion", SystemState.getInstance(context).getAppVersion(context))
            put("preferredLanguage", Locale.getDefault().toString())
            put("batteryLevel", SystemState.getBatteryLevel(context))
            put("nbLocations", geoDataManager.getLocations()?.size)
            put("nbVisits", geoDataManager.getVisits()?.size)
            put("managerMode", SdkSettings.getLocationRequestMode(context))
            put("mediaConsent", ConsentsManager.getMediaConsent(context))
            put("dataConsent", ConsentsManager.getDataConsent(context))
            put("isCMP", SdkSettings.isCmpEnabled(context))
            put("cmpMode", SdkSettings.getCmpMode(context))
            put("extraIds", deviceData.toExtraIdsJson())
            // The timestamp is formatted with TimeWindowUtils.dateFormat, so a value of 0 yields
            // the epoch date rather than an absent key.
            put(
                "sptConsentUpdateDate",
                TimeWindowUtils.dateFormat.format(Date(timeStampSptConsentUpdate))
            )
            put(
                "iabConsentString", consentStorageAPI.getConsentString(context)
            )
            put("tracking", isTracking)
            put(
                "nbLaunchesSinceBeginning",
                SystemState.getInstance(context).count()
            )
            put(
                "nbLaunchesSinceLastConsentRequest",
                nbLaunchesSinceLastConsentRequest
            )
        }
    }

    /**
     * A null input gives an empty object. Otherwise only non-null fields become keys, and the JSON
     * key names differ from the field names.
     */
    @JvmStatic
    fun extraIdsToJson(extraIds: SPTExtraIds?): JSONObject {
        if (extraIds == null) {
            return JSONObject()
        }
        return JSONObject().apply {
            extraIds.email?.let { put("EXTRA_IDS_EMAIL", it) }
            extraIds.emailHash?.let { put("hashEmail", it) }
            extraIds.phone?.let { put("EXTRA_IDS_PHONE", it) }
            extraIds.id5UniversalID?.let { put("id5Uid", it) }
        }
    }

    /**
     * getDefaultAdapter returns null on devices without Bluetooth, which reports false here.
     */
    @JvmStatic
    fun isBluetoothEnabled(): Boolean = when (BluetoothAdapter.getDefaultAdapter()) {
        null -> false
        else -> BluetoothAdapter.getDefaultAdapter().isEnabled
    }

    /**
     * Returns true at the first listed key that both objects hold with differing values. A key
     * missing from either side is skipped, so adding or dropping a key never counts as a change.
     * Keys outside the list, such as extraIds or batteryLevel, never trigger a change.
     */
    @JvmStatic
    fun hasPriorityChanged(params: JSONObject, sentParams: JSONObject): Boolean {
        val highPriorityKeys = listOf(
            "appVersion",
            "adTracking",
            "dataConsent",
            "mediaConsent",
            "sptConsent",
            "idfa",
            "isCMP",
            "locationStatus",
            "managerMode",
            "preferredLanguage",
            "sdkVersion",
            "systemVersion",
            "locationAuthorized"
        )

        for (key in highPriorityKeys) {
            if (params.has(key) && sentParams.has(key)) {
                // getString coerces numbers and booleans to their string form, so mixed types
                // compare as text.
                val currentValue = params.getString(key)
                val previousValue = sentParams.getString(key)

                // Comparaison pour les valeurs numériques
                if (currentValue.isNotEmpty() && TextUtils.isDigitsOnly(currentValue) &&
                    currentValue.toFloat() == previousValue.toFloatOrNull()
                ) {
                    continue
                }

                if (currentValue != previousValue) {
                    LogManager.log(LOG_TAG, "*** High Priority Parameter Changed: ", LogManager.Level.DEBUG)
                    LogManager.log(LOG_TAG, "$key ($previousValue -> $currentValue)", LogManager.Level.DEBUG)
                    return true
                }
            }
        }
        // Reached when no listed key changed, including when the objects share none of the keys.
        LogManager.log(LOG_TAG, " - no priority element changed", LogManager.Level.DEBUG)
        return false
    }


    /**
     * Determines if the stored device data is stale or outdated based on a predefined age threshold.
     *
     * The method compares the current time to the timestamp of the saved device data, considering
     * it stale if it exceeds the allowed age in hours.
     *
     * @param context The application context. Typically the application or activity context.
     * @param timeStampDeviceData The timestamp when the device data was saved, in milliseconds since the epoch.
     *
     * @return `true` if the saved device data is older than the allowed limit, `false` otherwise.
     */
    @JvmStatic
    @JvmOverloads
    fun isDeviceDataStale(
        context: Context,
        timeStampDeviceData: Long,
        currentTimeMillis: Long = Date().time,
        maxStaleAgeHours: Long = RemoteParameters.getInstance(context).getDeviceSettings().deviceDataMaxAgeHours
    ): Boolean {
        // Default arguments are evaluated only when omitted, so RemoteParameters is read only
        // then.
        val maxStaleMillis = TimeUnit.HOURS.toMillis(maxStaleAgeHours)
        // The test is strict. With a 24-hour limit, data saved at t and checked at t+24h is not
        // stale, and one millisecond later it is. A timestamp in the future gives a negative age,
        // which is never stale.
        return (currentTimeMillis - timeStampDeviceData) > maxStaleMillis
    }

    /**
     * Checks whether the stored location data is stale based on a predefined age threshold.
     *
     * @param context          The application context.
     * @param staleTimeStampMs The timestamp (in milliseconds since the epoch) when the location data was last saved.
     * @return True if the location data is considered stale (older than the allowed limit), otherwise false.
     */
    @JvmStatic
    @JvmOverloads
    fun isLocationDataStale(
        context: Context,
        staleTimeStampMs: Long,
        currentTimeMillis: Long = Date().time,
        maxStaleAgeHours: Long = RemoteParameters.getInstance(context).getDeviceSettings().locationDataMaxAgeHours
    ): Boolean {
        val maxStaleDurationMs = TimeUnit.HOURS.toMillis(maxStaleAgeHours)
        // Same strict rule as isDeviceDataStale, using the location age limit.
        return (currentTimeMillis - staleTimeStampMs) > maxStaleDurationMs
    }

    /**
     * Returns null when no SPT_ID has been stored.
     */
    fun getSptId(context: Context): String? {
        return PreferenceHelper.retrieveString("SPT_ID", context)
    }
}
