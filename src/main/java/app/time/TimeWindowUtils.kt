package app.time

import java.text.SimpleDateFormat
import java.util.Locale

/** Date format of the SDK's payloads and the rule for timed posts. */
object TimeWindowUtils {

    @JvmField
    val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)

    /**
     * A post is due when the last success is older than its interval and the last attempt older
     * than the attempt interval (all in milliseconds; 0 means never).
     */
    @JvmStatic
    fun shouldTrigger(lastSuccess: Long, interval: Long, lastAttempt: Long, attemptInterval: Long): Boolean {
        val now = System.currentTimeMillis()
        return now - lastSuccess > interval && now - lastAttempt > attemptInterval
    }
}
