/*
 * Helpers that decide when channel work is needed and pull results out of JSON responses.
 * isRefreshDue and isLocationChangeSignificant gate network calls by elapsed time and by distance
 * moved, both reading their thresholds from the remote channel settings. getDepartmentCode reads
 * the department from a geocoding response, and getChannelsForDepartment maps that code to channel
 * ids in the stored list.
 */
package garrador

import android.content.Context
import com.lorveria.helper.LogManager
import org.json.JSONArray
import org.json.JSONObject
import location.Location
import app.remote.RemoteParameters
import params.RefreshParams
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.abs

internal object GarraDorUtils {
    private fun getCountryIso(jsonResponse: JSONObject): String {
        if (jsonResponse.has("countryIso")) {
            return jsonResponse.getString("countryIso")
        }
        return ""
    }

    /**
     * Each entry is cast to String, so a non-string element throws ClassCastException.
     */
    private fun parseChannelIds(channels: JSONArray): ArrayList<String> {
        val ids = ArrayList<String>()
        for (i in 0 until channels.length()) {
            ids.add(channels[i] as String)
        }
        return ids
    }

    fun isRefreshDue(
        context: Context,
        lastRefreshTime: Long = LocalChannelPrefs.getLastRefreshTime(context),
        refreshParams: RefreshParams = RemoteParameters
            .getInstance(context)
            .getChannelSettings(),
    ): Boolean {
        // With refreshDays of 7 the limit is 604,800,000 ms, so a refresh 8 days ago makes the
        // list due; abs makes a stored time in the future count the same way.
        val millis = TimeUnit.DAYS.toMillis(refreshParams.refreshDays())
        return abs(lastRefreshTime - Date().time) > millis
    }

    fun isLocationChangeSignificant(
        context: Context,
        newLocation: Location,
        refreshParams: RefreshParams = RemoteParameters
            .getInstance(context)
            .getChannelSettings(),
        locationStore: LocationStore = LocalChannelPrefs,
    ): Boolean {
        val referenceLocation: Location? = locationStore.getReferenceLocation(context)
        referenceLocation?.let {
            val distanceInMeters = it.distanceTo(newLocation)
            // The kilometre setting is scaled to compare with the distanceTo result: with
            // distanceKm 5 the threshold is 5000, so a move of 4200 is not significant and only a
            // strictly larger distance is.
            val distanceThreshold = refreshParams.distanceKm() * 1000
            LogManager.log("GarraDorUtils", "Change significant enough? ${distanceInMeters > distanceThreshold}", LogManager.Level.DEBUG)
            return distanceInMeters > distanceThreshold
        }
        // Without a stored reference location, any location counts as a significant change.
        return true
    }

    fun getDepartmentCode(jsonResponse: JSONObject): String {
        // Department codes are only resolved for French locations.
        if ("FR" != getCountryIso(jsonResponse)) return ""
        if (jsonResponse.has("adminLvl2")) {
            val adminLevel2 = jsonResponse.getJSONObject("adminLvl2")
            if (adminLevel2.has("code")) {
                return adminLevel2.getString("code")
            }
        }
        return ""
    }

    fun getChannelsForDepartment(
        departmentCode: String,
        channels: JSONArray,
    ): ArrayList<String> {
        // Linear scan that returns the ids of the first entry whose department_code matches; later
        // entries with the same code are ignored, and no match yields an empty list.
        for (i in 0 until channels.length()) {
            val channel = channels[i] as JSONObject
            if (channel.getString("department_code") == departmentCode) {
                val channels = channel.getJSONArray("local_chan_id")
                return parseChannelIds(channels)
            }
        }
        return ArrayList()
    }
}
