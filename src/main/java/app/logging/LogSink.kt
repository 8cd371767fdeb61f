package app.logging

/**
 * Sink for log lines; messages are passed lazily.
 */
interface LogSink {
    fun debug(e: Throwable? = null, message: () -> String)
    fun warning(e: Throwable? = null, message: () -> String)
    fun internalDebug(e: Throwable? = null, message: () -> String)
    fun internalVerbose(e: Throwable? = null, message: () -> String)
    /**
     * Unlike the other levels, e has no default here.
     */
    fun error(e: Throwable?, message: () -> String)
}
