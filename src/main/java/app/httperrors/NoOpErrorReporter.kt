/*
 * ErrorReporter that ignores every report, both the message and the throwable.
 */
package app.httperrors

import app.reporting.ErrorReporter

internal class NoOpErrorReporter : ErrorReporter {
  override fun report(message: String, e: Throwable?) {}
}
