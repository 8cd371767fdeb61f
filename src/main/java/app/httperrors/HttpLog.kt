/*
 * Extension helpers that log the outcome of an RxJava Single without changing its value or error.
 * HTTP failures are sorted into client, server or other messages by status-code range, while I/O
 * and other errors are logged at debug level with the throwable.
 */
package app.httperrors

import app.logging.LogSink
import io.reactivex.Single
import retrofit2.HttpException
import java.io.IOException

/**
 * Half-open ranges: 400 counts as a client error and 500 does not.
 */
internal fun Int.isClientError() = this in 400 until 500
internal fun Int.isSuccess() = this in 200 until 300
internal fun Int.isServerError() = this in 500 until 600

internal fun <T : Any> Single<T>.printDeveloperMessageOnError(
  logger: LogSink,
  actionAndResource: String
): Single<T> = this.doOnError { error ->
  when {
    error is HttpException -> {
      val code = error.code()
      when {
        code.isClientError() -> logger.i {
          "Error $actionAndResource - please check that your workspace id & API key is correct, or contact customer support (Http error: $code)"
        }
        code.isServerError() -> logger.i {
          "Error $actionAndResource - server error (Http error: $code)"
        }
        else -> logger.i {
          "Error $actionAndResource - unknown server error (Http error: $code)"
        }
      }
    }
    error is IOException -> logger.debug(error) { "Error $actionAndResource - unable to reach servers" }
    else -> logger.debug(error) { "Error $actionAndResource - unknown" }
  }
}

/**
 * Logs the text built from the emitted value; errors pass through without being logged here.
 */
internal fun <T : Any> Single<T>.printDeveloperMessageOnSuccess(
  logger: LogSink,
  func: (T) -> String
): Single<T> = this.doOnSuccess {
  logger.i { func(it) }
}
