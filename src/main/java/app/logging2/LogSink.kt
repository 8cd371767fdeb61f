package app.logging2

/**
 * Receiver of the app's log lines. A sink implements either the short names (verbose … error) or
 * the log* names; each set defaults to the other.
 */
interface LogSink {
    fun verbose(message: String): Unit = logVerbose(message)
    fun debug(message: String): Unit = logDebug(message)
    fun info(message: String): Unit = logInfo(message)
    fun warn(message: String, throwable: Throwable?): Unit = logWarning(message, throwable)
    fun error(message: String, throwable: Throwable?): Unit = logError(message, throwable)

    fun logVerbose(message: String): Unit = verbose(message)
    fun logDebug(message: String): Unit = debug(message)
    fun logInfo(message: String): Unit = info(message)
    fun logWarning(message: String, e: Throwable? = null): Unit = warn(message, e)
    fun logError(message: String, e: Throwable? = null): Unit = error(message, e)
}
