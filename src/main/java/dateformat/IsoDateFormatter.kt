/*
 * Formats the current moment as a UTC timestamp in the pattern yyyy-MM-dd'T'HH:mm:ss.SSS'Z'.
 * Because SimpleDateFormat holds mutable state, each thread gets its own instance from a
 * ThreadLocal.
 */
package dateformat

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal object IsoDateFormatter {

    private val formatterThreadLocal = object : ThreadLocal<SimpleDateFormat>() {
        // Runs once per thread, on that thread's first get.
        override fun initialValue(): SimpleDateFormat = buildFormatter()
    }

    private fun buildFormatter(): SimpleDateFormat =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
            // Fixes the zone to UTC so the literal Z suffix matches the rendered time.
            timeZone = TimeZone.getTimeZone("UTC")
        }

    private fun getFormatter(): SimpleDateFormat {
        val formatter = formatterThreadLocal.get()
        if (formatter == null) {
            val newFormatter = buildFormatter()
            formatterThreadLocal.set(newFormatter)
            return newFormatter
        }
        return formatter
    }

    fun formatNow(): String {
        return getFormatter().format(Date())
    }
}
