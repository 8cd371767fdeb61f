package app.logging

import android.util.Log
import arrow.core.Option
import arrow.core.getOrElse

object WelredorLogger : LogSink {
    /**
     * With the default ERROR, only errors pass unless Log.isLoggable enables lower levels for the
     * "Welredor" tag.
     */
    var minLevel: Int = Log.ERROR

    /**
     * Tags other than these two are never filtered, but only these two are passed.
     */
    private fun log(tag: String, level: Int, message: () -> String, e: Throwable?) {
        // Below minLevel the public tag still logs when Log.isLoggable allows it; the internal tag does not.
        when (tag) {
            "Welredor" -> if (level < minLevel && !Log.isLoggable(tag, level)) return
            "Welredor-Internal" -> if (level < minLevel) return
        }

        // message() runs only after the level check, so filtered calls never build their text.
        val fullMessage = Option
            .fromNullable(e)
            .map { message() + "\n" + it.stackTraceToString() }
            .getOrElse { message() }

        printLog(tag, level, fullMessage)
    }

    override fun debug(e: Throwable?, message: () -> String) {
        log("Welredor", Log.DEBUG, message, e)
    }

    override fun warning(e: Throwable?, message: () -> String) {
        log("Welredor", Log.WARN, message, e)
    }

    override fun internalDebug(e: Throwable?, message: () -> String) {
        log("Welredor-Internal", Log.DEBUG, message, e)
    }

    override fun internalVerbose(e: Throwable?, message: () -> String) {
        log("Welredor-Internal", Log.VERBOSE, message, e)
    }

    override fun error(e: Throwable?, message: () -> String) {
        log("Welredor", Log.ERROR, message, e)
    }
}
