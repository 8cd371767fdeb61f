/*
 * Logger is one process-wide LogSink that hands every call on to a replaceable inner sink. That
 * sink starts as ConsoleLogger, which prints to standard output. Because the inner sink is shared
 * state, a call to setSink redirects every later message from every caller. The warning, error and
 * logStackTrace helpers are thin aliases that end in the same inner sink.
 */
package app.logging2

object Logger: LogSink {
    /**
     * Every override below reads this field when it is called, so messages follow whichever sink
     * was set most recently.
     */
    private var sink: LogSink = ConsoleLogger()

    /**
     * Returns the object itself, so Logger.instance and Logger are the same receiver.
     */
    val instance: Logger
        get() = this

    override fun logDebug(message: String) {
        sink.logDebug(message)
    }

    override fun logInfo(message: String) {
        sink.logInfo(message)
    }

    override fun logWarning(message: String, e: Throwable?) {
        return sink.logWarning(message, e)
    }

    override fun logError(message: String, e: Throwable?) {
        return sink.logError(message, e)
    }

    override fun logVerbose(message: String) {
        return sink.logVerbose(message)
    }

    // The names the cart and weekly-menu screens log with.
    fun warning(message: String, e: Throwable? = null) = logWarning(message, e)
    fun error(message: String) = logError(message)

    /**
     * Replaces the console default for all later calls. Messages already logged stay where they
     * went.
     */
    fun setSink(sink: LogSink) {
        this.sink = sink
    }

    /**
     * Stack traces have no level of their own and are sent at debug level.
     */
    fun logStackTrace(stackTrace: String) {
        sink.logDebug(stackTrace)
    }


    class ConsoleLogger: LogSink {
        override fun logDebug(message: String) {
            println(message)
        }

        override fun logInfo(message: String) {
            println(message)
        }

        /**
         * A missing throwable is still printed, so logWarning("x", null) prints "x: null".
         */
        override fun logWarning(message: String, e: Throwable?) {
            println("$message: $e")
        }

        override fun logError(message: String, e: Throwable?) {
            println("$message: $e")
        }

        override fun logVerbose(message: String) {
            println(message)
        }

    }
}

/** Logs this text at debug level. */
fun String.logD() = Logger.logDebug(this)
