/*
 * Writes log lines to Android's Log at the level each method names, after filling in printf-style
 * arguments. Each method first passes the raw message to recordHistory. The timestamped in-memory
 * history therefore keeps only messages that start with API, and it holds them without their
 * arguments filled in.
 */
package logging

import android.util.Log
import java.text.SimpleDateFormat
import java.util.Date
import java.util.MissingFormatArgumentException

class AndroidLogger() : Logger{
    private var history = ArrayList<String>()
    private val timestampFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")

    private fun recordHistory(s: String?) {
        // ne stocker que les logs API
        if(s?.indexOf("API") == 0){
            val timestamp = timestampFormat.format(Date())
            history.add("$timestamp $s")
        }
    }

    override fun warnLog(tag: String?, message: String?, vararg args: Any?) {
        recordHistory(message)
        Log.w(tag, formatMessage(message, *args))
    }

    override fun infoLog(tag: String?, message: String?, vararg args: Any?) {
        recordHistory(message)
        Log.i(tag, formatMessage(message, *args))
    }

    override fun errorLogWithThrowable(throwable: Throwable?, tag: String?, message: String?, vararg args: Any?) {
        recordHistory(message)
        Log.e(tag, formatMessage(message, *args), throwable)
    }

    override fun warnLogWithThrowable(throwable: Throwable?, tag: String?, message: String?, vararg args: Any?) {
        recordHistory(message)
        Log.w(tag, formatMessage(message, *args), throwable)
    }

    override fun debugLog(tag: String?, message: String?, vararg args: Any?) {
        recordHistory(message)
        Log.d(tag, formatMessage(message, *args))
    }

    override fun errorLog(tag: String?, message: String?, vararg args: Any?) {
        recordHistory(message)
        Log.e(tag, formatMessage(message, *args))
    }

    /**
     * Without arguments the format is returned as it is, so a lone % is never parsed. If the
     * arguments run short, for example "%s-%s" with one value, the raw format comes back instead
     * of a partly filled line.
     */
    protected fun formatMessage(format: String?, vararg args: Any?): String {
        return try {
            if (args.isEmpty() || format == null) {
                format!!
            } else String.format(format, *args)
        } catch (e: MissingFormatArgumentException) {
            // fall back to the unformatted message
            format!!
        }
    }
}
