/*
 * Holds location sampling settings in SharedPreferences, each read with a default and saved with
 * apply(). updateFromConfig overwrites only the keys present in a server map.
 */
package app.config

import android.content.SharedPreferences

class LocationSettings(private val prefs: SharedPreferences) {

    /**
     * Defaults are 1000 for the buffer, 1 for the minimum speed, 30 for the new-location threshold
     * and 2 for the updates interval.
     */
    var bufferSize: Int
        get() = prefs.getInt("LOCATIONS_ARRAY_BUFFER_SIZE", 1000)
        set(value) {
            prefs.edit().putInt("LOCATIONS_ARRAY_BUFFER_SIZE", value).apply()
        }
    var minSpeedKmh: Int
        get() = prefs.getInt("LOCATION_MIN_SPEED_KH_H", 1)
        set(value) {
            prefs.edit().putInt("LOCATION_MIN_SPEED_KH_H", value).apply()
        }
    var newLocTimeThresholdSec: Int
        get() = prefs.getInt("NEW_LOC_TIME_THRESHOLD_SEC", 30)
        set(value) {
            prefs.edit().putInt("NEW_LOC_TIME_THRESHOLD_SEC", value).apply()
        }

    var locationUpdatesInterval: Int
        get() = prefs.getInt("LOCATION_MANAGER_LOCATION_UPDATES_INTERVAL", 2)
        set(value) {
            prefs.edit().putInt("LOCATION_MANAGER_LOCATION_UPDATES_INTERVAL", value).apply()
        }

    /**
     * Keys are handled in a different order than they are declared, and each value must be an Int.
     * A wrong type throws after earlier keys were already saved: for example, the interval stays
     * written when the buffer size arrives as a Long.
     */
    fun updateFromConfig(config: Map<String, Any>) {
        if (config.containsKey("LOCATION_MANAGER_LOCATION_UPDATES_INTERVAL")) locationUpdatesInterval = (config["LOCATION_MANAGER_LOCATION_UPDATES_INTERVAL"] as Int)
        if (config.containsKey("LOCATIONS_ARRAY_BUFFER_SIZE")) bufferSize = (config["LOCATIONS_ARRAY_BUFFER_SIZE"] as Int)
        if (config.containsKey("NEW_LOC_TIME_THRESHOLD_SEC")) newLocTimeThresholdSec = (config["NEW_LOC_TIME_THRESHOLD_SEC"] as Int)
        if (config.containsKey("LOCATION_MIN_SPEED_KH_H")) minSpeedKmh = (config["LOCATION_MIN_SPEED_KH_H"] as Int)
    }
}
