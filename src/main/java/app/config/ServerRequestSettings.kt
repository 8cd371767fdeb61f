/*
 * Implements FetchConfig over SharedPreferences: each property reads its key with a default, and
 * the writable ones save with apply(). Four read-only properties are never written here and
 * updateFromConfig skips them, so they only reflect values stored elsewhere or their defaults.
 */
package app.config

import android.content.SharedPreferences
import wd.FetchConfig

class ServerRequestSettings(private val prefs: SharedPreferences) : FetchConfig {

    override var logsAttemptTimeInterval: Int
        get() = prefs.getInt("LOGS_REQUEST_ATTEMPT_TIME_INTERVAL", 2)
        set(value) {
            prefs.edit().putInt("LOGS_REQUEST_ATTEMPT_TIME_INTERVAL", value).apply()
        }
    /**
     * Defaults to 200 until a value is stored.
     */
    override var snowflakeMaxSendThrottle: Int
        get() = prefs.getInt("SNOWFLAKE_MAX_SEND_THROTTLE", 200)
        set(value) {
            prefs.edit().putInt("SNOWFLAKE_MAX_SEND_THROTTLE", value).apply()
        }
    override var isDataTesting: Boolean
        get() = prefs.getBoolean("DATA_TESTING", false)
        set(value) {
            prefs.edit().putBoolean("DATA_TESTING", value).apply()
        }
    /**
     * Defaults to true, as does isIpWifiActive below.
     */
    override val isIpCellActive: Boolean get() = prefs.getBoolean("IP_CELL_ACTIVE", true)

    override var logsSendTimeInterval: Int
        get() = prefs.getInt("LOGS_REQUEST_SEND_TIME_INTERVAL", 24)
        set(value) {
            prefs.edit().putInt("LOGS_REQUEST_SEND_TIME_INTERVAL", value).apply()
        }
    override val isIpWifiActive: Boolean get() = prefs.getBoolean("IP_WIFI_ACTIVE", true)
    override var traceTimeMax: Long
        get() = prefs.getLong("TRACE_TIME_MAX", 2L)
        set(value) {
            prefs.edit().putLong("TRACE_TIME_MAX", value).apply()
        }
    /**
     * Both default to 0 when the key is absent.
     */
    override val pepitoRequestsPerHour: Int get() = prefs.getInt("PEPITO_REQUESTS_PER_HOUR", 0)
    override val pepitoIntervalSeconds: Int get() = prefs.getInt("PEPITO_INTERVAL_SECONDS", 0)

    /**
     * Writes only keys present in the map, and DATA_TESTING becomes true only for an Int 1.
     * TRACE_TIME_MAX must be a Long while the others must be Int, so an Int 2 for it throws
     * ClassCastException after the earlier keys are saved.
     */
    override fun updateFromConfig(config: Map<String, Any>) {
        if (config.containsKey("LOGS_REQUEST_SEND_TIME_INTERVAL")) logsSendTimeInterval = config["LOGS_REQUEST_SEND_TIME_INTERVAL"] as Int
        if (config.containsKey("LOGS_REQUEST_ATTEMPT_TIME_INTERVAL")) logsAttemptTimeInterval = config["LOGS_REQUEST_ATTEMPT_TIME_INTERVAL"] as Int
        if (config.containsKey("SNOWFLAKE_MAX_SEND_THROTTLE")) snowflakeMaxSendThrottle = config["SNOWFLAKE_MAX_SEND_THROTTLE"] as Int
        if (config.containsKey("DATA_TESTING")) isDataTesting = (config["DATA_TESTING"] == 1)
        if (config.containsKey("TRACE_TIME_MAX")) traceTimeMax = config["TRACE_TIME_MAX"] as Long
    }
}
