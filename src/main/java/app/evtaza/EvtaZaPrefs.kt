/*
 * Persists the location dialog's schedule settings (minimum days and launches, retry limits), its
 * counters and timestamps, and one JSON-encoded custom dialog, each through PreferenceHelper under
 * a fixed key. The object holds no fields of its own, so every call goes straight to
 * PreferenceHelper and nothing here needs to be loaded or called in any order. Most members
 * implement EvtaZaStore. getCustomDialog, setCustomDialog, setForegroundGrantTime, setNeedRetry,
 * getLastRequestTime and getLaunchesSinceLastRequest carry no override and are reachable only
 * through EvtaZaPrefs itself.
 */
package app.evtaza

import android.content.Context
import com.google.gson.Gson
import com.lorveria.helper.PreferenceHelper
import com.lorveria.toolbox.SPTEvtaZa

/**
 * Keeps the location dialog's settings and counters, each under its own preference key.
 * EvtaZaManager treats a stored last display time of 0 as "never shown".
 */
object EvtaZaPrefs : EvtaZaStore {
    /**
     * Each getter and setter pair repeats the same key literal, so a change to one key must be
     * made in both places. Otherwise reads stop seeing what the setter writes.
     */
    override fun getLastDisplayTime(context: Context): Long =
        PreferenceHelper.getLong(context, "LOC_DIALOG_LAST_DISPLAY_TIME")

    override fun setLastDisplayTime(context: Context, value: Long) {
        PreferenceHelper.putLong(context, "LOC_DIALOG_LAST_DISPLAY_TIME", value)
    }

    override fun getNbRetry(context: Context): Int =
        PreferenceHelper.getInt(context, "LOC_DIALOG_NB_RETRY")

    override fun setNbTimesDisplayed(context: Context, value: Int) {
        PreferenceHelper.putInt(context, "LOC_DIALOG_NB_TIMES_DISPLAYED", value)
    }

    /**
     * Returns null when nothing or an empty string is stored, so callers must handle the case of
     * no custom dialog. A nonempty string that is not valid JSON makes Gson throw
     * JsonSyntaxException instead of returning null.
     */
    fun getCustomDialog(context: Context): SPTEvtaZa? {
        // PreferenceHelper.getString takes the key before the context, the reverse of the other
        // helper calls in this object.
        val json = PreferenceHelper.getString("LOC_DIALOG_CUSTOM_DIALOG", context)
        return if (json.isNullOrEmpty()) null else Gson().fromJson(json, SPTEvtaZa::class.java)
    }

    fun setCustomDialog(context: Context, value: SPTEvtaZa) {
        // Gson maps by field name, so renaming SPTEvtaZa fields changes how JSON stored earlier
        // is read back.
        val json = Gson().toJson(value)
        PreferenceHelper.putString(context, "LOC_DIALOG_CUSTOM_DIALOG", json)
    }

    override fun setLaunchSinceForeground(context: Context, value: Int) {
        PreferenceHelper.putInt(context, "LOC_DIALOG_LAUNCH_SINCE_FOREGROUND", value)
    }

    override fun getLaunchSinceForeground(context: Context): Int =
        PreferenceHelper.getInt(context, "LOC_DIALOG_LAUNCH_SINCE_FOREGROUND")

    override fun getNbTimesDisplayed(context: Context): Int =
        PreferenceHelper.getInt(context, "LOC_DIALOG_NB_TIMES_DISPLAYED")

    /**
     * Unlike the other setters, this one takes a nullable context. It writes nothing when the
     * context is null, and otherwise stores the value through applicationContext rather than the
     * context passed in.
     */
    fun setForegroundGrantTime(context: Context?, value: Long) {
        if (context != null) {
            PreferenceHelper.putLong(context.applicationContext, "LOC_DIALOG_FOREGROUND_GRANT_TIME", value)
        }
    }

    override fun getForegroundGrantTime(context: Context): Long =
        PreferenceHelper.getLong(context, "LOC_DIALOG_FOREGROUND_GRANT_TIME")

    override fun setMinLaunches(context: Context, value: Int) {
        PreferenceHelper.putInt(context, "LOC_DIALOG_MIN_LAUNCHES", value)
    }

    override fun getMinLaunches(context: Context): Int =
        PreferenceHelper.getInt(context, "LOC_DIALOG_MIN_LAUNCHES")

    /**
     * Pairs with isRetryNeeded through the shared LOC_DIALOG_NEED_RETRY key, even though the two
     * method names differ.
     */
    fun setNeedRetry(context: Context, value: Boolean) {
        PreferenceHelper.putBoolean(context, "LOC_DIALOG_NEED_RETRY", value)
    }

    override fun isRetryNeeded(context: Context): Boolean =
        PreferenceHelper.getBoolean(context, "LOC_DIALOG_NEED_RETRY")

    override fun setMinDays(context: Context, value: Int) {
        PreferenceHelper.putInt(context, "LOC_DIALOG_MIN_DAYS", value)
    }

    override fun getMinDays(context: Context): Int =
        PreferenceHelper.getInt(context, "LOC_DIALOG_MIN_DAYS")

    override fun setRetryMinDays(context: Context, value: Int) {
        PreferenceHelper.putInt(context, "LOC_DIALOG_RETRY_MIN_DAYS", value)
    }

    override fun getRetryMinDays(context: Context): Int =
        PreferenceHelper.getInt(context, "LOC_DIALOG_RETRY_MIN_DAYS")

    override fun setRetryMinLaunches(context: Context, value: Int) {
        PreferenceHelper.putInt(context, "LOC_DIALOG_RETRY_MIN_LAUNCHES", value)
    }

    override fun getRetryMinLaunches(context: Context): Int =
        PreferenceHelper.getInt(context, "LOC_DIALOG_RETRY_MIN_LAUNCHES")

    override fun setMaxRetry(context: Context, value: Int) {
        PreferenceHelper.putInt(context, "LOC_DIALOG_MAX_RETRY", value)
    }

    override fun getMaxRetry(context: Context): Int =
        PreferenceHelper.getInt(context, "LOC_DIALOG_MAX_RETRY")

    override fun setLastRequestTime(context: Context, value: Long) {
        PreferenceHelper.putLong(context, "LOC_DIALOG_LAST_REQUEST_TIME", value)
    }

    fun getLastRequestTime(context: Context): Long =
        PreferenceHelper.getLong(context, "LOC_DIALOG_LAST_REQUEST_TIME")

    override fun setDialogAccepted(context: Context, value: Boolean) {
        PreferenceHelper.putBoolean(context, "LOC_DIALOG_DIALOG_ACCEPTED", value)
    }

    /**
     * Shares LOC_DIALOG_NB_RETRY with getNbRetry, which is declared near the top of the object.
     */
    override fun setNbRetry(context: Context, value: Int) {
        PreferenceHelper.putInt(context, "LOC_DIALOG_NB_RETRY", value)
    }

    fun getLaunchesSinceLastRequest(context: Context): Int =
        PreferenceHelper.getInt(context, "LOC_DIALOG_LAUNCHES_SINCE_LAST_REQUEST")
}
