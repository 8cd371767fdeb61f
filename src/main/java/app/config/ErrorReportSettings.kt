/*
 * Holds error-reporting settings in SharedPreferences: getters read each key with a default, and
 * setters save it with apply(). updateFromConfig copies from a server map only the keys it
 * contains and leaves the rest untouched.
 */
package app.config

import android.content.SharedPreferences

class ErrorReportSettings(private val prefs: SharedPreferences) {

    var reportFrequencyCycle: Int
        get() = prefs.getInt("REPORT_FREQUENCY_CYCLE", 1)
        set(value) {
            prefs.edit().putInt("REPORT_FREQUENCY_CYCLE", value).apply()
        }
    var reportArrayBufferSize: Int
        get() = prefs.getInt("REPORT_ARRAY_BUFFER_SIZE", 100)
        set(value) {
            prefs.edit().putInt("REPORT_ARRAY_BUFFER_SIZE", value).apply()
        }

    /**
     * Collection is on by default, while the deactivation flag below is off by default.
     */
    var isCollectActivated: Boolean
        get() = prefs.getBoolean("ERRORS_COLLECT_ACTIVATED", true)
        set(value) {
            prefs.edit().putBoolean("ERRORS_COLLECT_ACTIVATED", value).apply()
        }
    /**
     * Defaults are 48 for the post interval and 12 for the attempt interval.
     */
    var postTimeInterval: Int
        get() = prefs.getInt("ERRORS_POST_TIME_INTERVAL", 48)
        set(value) {
            prefs.edit().putInt("ERRORS_POST_TIME_INTERVAL", value).apply()
        }
    var attemptPostTimeInterval: Int
        get() = prefs.getInt("ERRORS_ATTEMPT_POST_TIME_INTERVAL", 12)
        set(value) {
            prefs.edit().putInt("ERRORS_ATTEMPT_POST_TIME_INTERVAL", value).apply()
        }
    var activeArrayBufferSize: Int
        get() = prefs.getInt("ERRORS_ACTIVE_ARRAY_BUFFER_SIZE", 30)
        set(value) {
            prefs.edit().putInt("ERRORS_ACTIVE_ARRAY_BUFFER_SIZE", value).apply()
        }
    /**
     * Defaults are 30 for the active buffer size and 10 for the latent buffer size.
     */
    var latentArrayBufferSize: Int
        get() = prefs.getInt("ERRORS_LATENT_ARRAY_BUFFER_SIZE", 10)
        set(value) {
            prefs.edit().putInt("ERRORS_LATENT_ARRAY_BUFFER_SIZE", value).apply()
        }
    var isDeactivationMaster: Boolean
        get() = prefs.getBoolean("ERROR_DEACTIVATION_MASTER", false)
        set(value) {
            prefs.edit().putBoolean("ERROR_DEACTIVATION_MASTER", value).apply()
        }

    /**
     * Each present key overwrites its preference in the order written. The two flags become true
     * only when the value equals an Int 1, so 1L, true or 2 all give false. Other values are cast
     * to Int, and a Long or a string throws ClassCastException, leaving the keys before it already
     * saved.
     */
    fun updateFromConfig(config: Map<String, Any>) {
        if (config.containsKey("REPORT_FREQUENCY_CYCLE")) reportFrequencyCycle = config["REPORT_FREQUENCY_CYCLE"] as Int
        if (config.containsKey("REPORT_ARRAY_BUFFER_SIZE")) reportArrayBufferSize = config["REPORT_ARRAY_BUFFER_SIZE"] as Int

        if (config.containsKey("ERRORS_COLLECT_ACTIVATED")) isCollectActivated = (config["ERRORS_COLLECT_ACTIVATED"] == 1)
        if (config.containsKey("ERRORS_POST_TIME_INTERVAL")) postTimeInterval = config["ERRORS_POST_TIME_INTERVAL"] as Int
        if (config.containsKey("ERRORS_ATTEMPT_POST_TIME_INTERVAL")) attemptPostTimeInterval = config["ERRORS_ATTEMPT_POST_TIME_INTERVAL"] as Int
        if (config.containsKey("ERRORS_ACTIVE_ARRAY_BUFFER_SIZE")) activeArrayBufferSize = config["ERRORS_ACTIVE_ARRAY_BUFFER_SIZE"] as Int
        if (config.containsKey("ERRORS_LATENT_ARRAY_BUFFER_SIZE")) latentArrayBufferSize = config["ERRORS_LATENT_ARRAY_BUFFER_SIZE"] as Int
        if (config.containsKey("ERROR_DEACTIVATION_MASTER")) isDeactivationMaster = (config["ERROR_DEACTIVATION_MASTER"] == 1)
    }
}
