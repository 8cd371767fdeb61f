package sdk.config

import common.isServerError
import retrofit2.HttpException
import java.io.IOException

/**
 * Checks if an exception was caused by the network or by a server error
 */
private fun Throwable.isNetworkError(): Boolean = when (this) {
    is IOException -> true
    is HttpException -> code().isServerError()
    else -> false
}

/**
 * Only IOExceptions and HTTP errors whose code counts as a server error qualify.
 */
fun Throwable.isRetryable() = isNetworkError()
