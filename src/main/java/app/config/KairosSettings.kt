/*
 * Stores two debug flags in SharedPreferences, both off by default.
 */
package app.config

import android.content.SharedPreferences

class KairosSettings(private val prefs: SharedPreferences) {

    var isDisplayLogs: Boolean
        get() = prefs.getBoolean("DISPLAY_LOGS", false)
        set(value) {
            prefs.edit().putBoolean("DISPLAY_LOGS", value).apply()
        }
    var isKairosEnabled: Boolean
        get() = prefs.getBoolean("KAIROS_ENABLED", false)
        set(value) {
            prefs.edit().putBoolean("KAIROS_ENABLED", value).apply()
        }

    /**
     * A flag becomes true only when its present value equals an Int 1. Any other present value
     * turns it off, and absent keys leave it unchanged.
     */
    fun updateFromConfig(config: Map<String, Any>) {
        if (config.containsKey("KAIROS_ENABLED")) {
            isKairosEnabled = (config["KAIROS_ENABLED"] == 1)
        }
        if (config.containsKey("DISPLAY_LOGS")) {
            isDisplayLogs = (config["DISPLAY_LOGS"] == 1)
        }
    }

}
