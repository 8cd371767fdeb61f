/*
 * Persists the local-channel state through PreferenceHelper under fixed keys, with each setter
 * paired with a getter on the same key. As a LocationStore it supplies the reference location that
 * isLocationChangeSignificant compares against, and another store can take its place there.
 */
package garrador

import android.content.Context
import com.lorveria.helper.PreferenceHelper
import org.json.JSONArray
import location.Location

internal object LocalChannelPrefs : LocationStore {
    override fun getReferenceLocation(context: Context) =
        PreferenceHelper.getObject(context, "SPT_TV_PREF_REFERENCE_LOC", Location::class.java)

    fun saveLastRefreshTime(context: Context, timeInMillis: Long) {
        PreferenceHelper.putLong(context, "SPT_TV_PREF_LAST_REFRESH_TIME", timeInMillis)
    }

    fun saveChannels(context: Context, channels: JSONArray) {
        PreferenceHelper.putJSONArray(context, "SPT_TV_PREF_CHANNELS_LIST", channels)
    }

    fun saveReferenceLocation(context: Context, location: Location) {
        PreferenceHelper.putObject(context, "SPT_TV_PREF_REFERENCE_LOC", location)
    }

    fun setListenerSet(context: Context, set: Boolean) {
        PreferenceHelper.putBoolean(context, "SPT_TV_PREF_LISTENER_SET", set)
    }

    /**
     * Returns the raw list saved by saveChannels, whose entries getChannelsForDepartment reads as
     * objects with department_code and local_chan_id.
     */
    fun getChannels(context: Context): JSONArray {
        return PreferenceHelper.retrieveJSONArray(context, "SPT_TV_PREF_CHANNELS_LIST")
    }

    fun getLastRefreshTime(context: Context): Long {
        return PreferenceHelper.getLong(context, "SPT_TV_PREF_LAST_REFRESH_TIME")
    }

    fun isListenerSet(context: Context): Boolean {
        return PreferenceHelper.getBoolean(context, "SPT_TV_PREF_LISTENER_SET")
    }
}
