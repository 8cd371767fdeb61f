package app.logging

import app.logging2.Logger

/** Reports an exception that the code caught and got over, to the app's log. */
object ErrorLogger {
    @JvmStatic
    fun logException(e: Throwable) {
        Logger.logError(e.message ?: e.javaClass.name, e)
    }
}
