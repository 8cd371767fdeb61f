package wd

/** Server request timing and throttling settings, as the remote configuration sets them. */
interface FetchConfig {
    var logsAttemptTimeInterval: Int
    var snowflakeMaxSendThrottle: Int
    var isDataTesting: Boolean
    val isIpCellActive: Boolean
    var logsSendTimeInterval: Int
    val isIpWifiActive: Boolean
    var traceTimeMax: Long
    val pepitoRequestsPerHour: Int
    val pepitoIntervalSeconds: Int
    fun updateFromConfig(config: Map<String, Any>)
}
