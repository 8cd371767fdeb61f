/*
 * Stores device request intervals in SharedPreferences with defaults, and derives maximum data
 * ages from them.
 */
package app.config

import android.content.SharedPreferences

class DeviceSettings(private val prefs: SharedPreferences) {
    var lastPostAttemptInterval: Int
        get() = prefs.getInt("LAST_POST_DEVICE_ATTEMPT_TIME_INTERVAL", 2)
        set(value) {
            prefs.edit().putInt("LAST_POST_DEVICE_ATTEMPT_TIME_INTERVAL", value).apply()
        }
    var requestTimeInterval: Int
        get() = prefs.getInt("GET_DEVICE_REQUEST_TIME_INTERVAL", 48)
        set(value) {
            prefs.edit().putInt("GET_DEVICE_REQUEST_TIME_INTERVAL", value).apply()
        }

    /**
     * Reads the same preference as requestTimeInterval, so a config value of 24 also makes this 24
     * hours.
     */
    val deviceDataMaxAgeHours: Long get() = requestTimeInterval.toLong()
    /**
     * Has no setter, and updateFromConfig never writes this key, so here it reads the stored value
     * or 6.
     */
    val locationDataMaxAgeHours: Long get() = prefs.getLong("LOCATION_DATA_MAX_AGE_HOURS", 6L)

    fun updateFromConfig(config: Map<String, Any>) {
        if (config.containsKey("GET_DEVICE_REQUEST_TIME_INTERVAL")) requestTimeInterval = (config["GET_DEVICE_REQUEST_TIME_INTERVAL"] as Int)
        if (config.containsKey("LAST_POST_DEVICE_ATTEMPT_TIME_INTERVAL")) lastPostAttemptInterval = (config["LAST_POST_DEVICE_ATTEMPT_TIME_INTERVAL"] as Int)
    }
}
