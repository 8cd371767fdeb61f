/*
 * Holds an on/off switch and a minimum hour value for department callbacks in SharedPreferences.
 * updateFromConfig copies whichever of the two keys the map contains, and the getters fall back to
 * enabled and 0 when nothing is stored.
 */
package app.config

import android.content.SharedPreferences

class DepartmentCallbackConfig(private val preferences: SharedPreferences) {

    fun updateFromConfig(config: Map<String, Any>) {
        if (config.containsKey(SPT_CONFIG_DEPARTMENT_CALLBACKS_ACTIVATED))
            // Only the Int 1 enables callbacks; 0, Boolean true or any other value stores false.
            setCallbacksActivated(config[SPT_CONFIG_DEPARTMENT_CALLBACKS_ACTIVATED] == 1)

        if (config.containsKey(SPT_CONFIG_DEPARTMENT_CALLBACKS_MIN_HOUR))
            // A non-Int value throws here, after the activation flag above may already have been
            // saved.
            setMinHour(config[SPT_CONFIG_DEPARTMENT_CALLBACKS_MIN_HOUR] as Int)
    }

    fun setMinHour(value: Int) {
        preferences.edit().putInt(SPT_CONFIG_DEPARTMENT_CALLBACKS_MIN_HOUR, value).apply()
    }

    fun setCallbacksActivated(value: Boolean) {
        preferences.edit().putBoolean(SPT_CONFIG_DEPARTMENT_CALLBACKS_ACTIVATED, value).apply()
    }

    fun isCallbacksActivated(): Boolean {
        // Callbacks stay enabled until a config stores a value other than 1.
        return preferences.getBoolean(
            SPT_CONFIG_DEPARTMENT_CALLBACKS_ACTIVATED,
            true
        )
    }

    fun getMinHour(): Int {
        return preferences.getInt(
            SPT_CONFIG_DEPARTMENT_CALLBACKS_MIN_HOUR,
            0
        )
    }

    companion object {
        const val SPT_CONFIG_DEPARTMENT_CALLBACKS_ACTIVATED =
            "SPT_CONFIG_DEPARTMENT_CALLBACKS_ACTIVATED"
        const val SPT_CONFIG_DEPARTMENT_CALLBACKS_MIN_HOUR = "SPT_CONFIG_DEPARTMENT_CALLBACKS_MIN_HOUR"
    }
}
