/*
 * Holds place-detection settings in SharedPreferences with defaults, and updateFromConfig updates
 * them from a server map.
 */
package app.config

import android.content.SharedPreferences

class PlaceSettings(private val prefs: SharedPreferences) {

    /**
     * Defaults to on, so places stay active until a config supplies a value other than Int 1.
     */
    var isPlaceActivated: Boolean
        get() = prefs.getBoolean("SPT_CONFIG_PLACE_ACTIVATED", true)
        set(value) {
            prefs.edit().putBoolean("SPT_CONFIG_PLACE_ACTIVATED", value).apply()
        }
    var distanceMax: Int
        get() = prefs.getInt("PLACE_DISTANCE_MAX", 50)
        set(value) {
            prefs.edit().putInt("PLACE_DISTANCE_MAX", value).apply()
        }
    /**
     * Defaults are 50 for distanceMax, 78 for the accuracy threshold and 1 for locations outside.
     */
    var minAccThreshold: Int
        get() = prefs.getInt("PLACE_MIN_ACC_THRESHOLD", 78)
        set(value) {
            prefs.edit().putInt("PLACE_MIN_ACC_THRESHOLD", value).apply()
        }
    var minLocationsOutside: Int
        get() = prefs.getInt("PLACE_MIN_LOCATIONS_OUTSIDE", 1)
        set(value) {
            prefs.edit().putInt("PLACE_MIN_LOCATIONS_OUTSIDE", value).apply()
        }

    /**
     * Absent keys keep their stored values. Present numeric keys must be Int, or a
     * ClassCastException stops the update midway, with earlier keys already saved.
     */
    fun updateFromConfig(config: Map<String, Any>) {
        if (config.containsKey("SPT_CONFIG_PLACE_ACTIVATED")) {
            isPlaceActivated = (config["SPT_CONFIG_PLACE_ACTIVATED"] == 1)
        }
        if (config.containsKey("PLACE_MIN_LOCATIONS_OUTSIDE")) minLocationsOutside = (config["PLACE_MIN_LOCATIONS_OUTSIDE"] as Int)
        if (config.containsKey("PLACE_DISTANCE_MAX")) distanceMax = (config["PLACE_DISTANCE_MAX"] as Int)
        if (config.containsKey("PLACE_MIN_ACC_THRESHOLD")) minAccThreshold = (config["PLACE_MIN_ACC_THRESHOLD"] as Int)
    }

}
