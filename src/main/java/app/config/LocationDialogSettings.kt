/*
 * Persists the location dialog's wait time and activation flag, and subclasses can override both.
 */
package app.config

import android.content.SharedPreferences

open class LocationDialogSettings(private val prefs: SharedPreferences) {

    open var waitTime: Long
        get() = prefs.getLong("SPT_WAIT_TIME", 30L)
        set(value) {
            prefs.edit().putLong("SPT_WAIT_TIME", value).apply()
        }

    /**
     * Only writes the flag; this class has no getter for it.
     */
    open fun setEvtaZaActivated(value: Boolean) {
        prefs.edit().putBoolean("SPT_LOC_DIALOG_ACTIVATED", value).apply()
    }

    open fun updateFromConfig(config: Map<String, Any>) {
        if (config.containsKey("SPT_LOC_DIALOG_ACTIVATED")) {
            setEvtaZaActivated(config["SPT_LOC_DIALOG_ACTIVATED"] == 1)
        }
        // Requires a Long, so an Int 30 from the map throws ClassCastException.
        if (config.containsKey("SPT_WAIT_TIME")) waitTime = config["SPT_WAIT_TIME"] as Long
    }
}
