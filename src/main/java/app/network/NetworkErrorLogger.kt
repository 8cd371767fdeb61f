/*
 * Contract for Rx transformers that retry failed Singles and log errors from Singles or
 * Completables, with the message text supplied lazily through errorMessageFunc.
 */
package app.network

import io.reactivex.CompletableTransformer
import io.reactivex.SingleTransformer

interface NetworkErrorLogger {

    fun <T> retryTransformer(): SingleTransformer<T, T>

    fun <T> logError(
        reportUnexpectedErrors: Boolean = false,
        errorMessageFunc: () -> String
    ): SingleTransformer<T, T>

    fun logErrorCompletable(
        reportUnexpectedErrors: Boolean = false,
        errorMessageFunc: () -> String
    ): CompletableTransformer
}
