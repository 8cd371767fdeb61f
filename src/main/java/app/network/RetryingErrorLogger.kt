/*
 * Implements the retry and logging transformers for Rx Singles and Completables. retryTransformer
 * resubscribes up to maxRetries times, waiting the exponential delay from backoffDelay. I/O
 * failures also wait for a connected status from the connectivity provider, and server HTTP errors
 * only wait out the delay. Client HTTP errors and all other failures end the Single at once. The
 * logging transformers pass errors through unchanged and hand them to logHandledError, which sends
 * HTTP errors to debug logging and other non-I/O failures to the error reporter.
 */
package app.network

import app.httperrors.ApiException
import app.httperrors.isClientError
import app.httperrors.mapToApiException
import app.logging.LogSink
import app.network.NetworkConnectivityProvider.ConnectionType
import app.reporting.ErrorReporter
import com.welredor.android.common.model.RequestError
import com.squareup.moshi.JsonAdapter
import io.reactivex.BackpressureStrategy
import io.reactivex.CompletableTransformer
import io.reactivex.Flowable
import io.reactivex.SingleTransformer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException
import java.io.IOException
import java.util.concurrent.TimeUnit

internal class RetryingErrorLogger(
    private val networkConnectivityProvider: NetworkConnectivityProvider,
    private val errorAdapter: JsonAdapter<RequestError>,
    private val logger: LogSink,
    private val errorReporter: ErrorReporter,
    private val baseDelayMillis: Long = 500,
    private val maxRetries: Int = 3
) : NetworkErrorLogger {

    override fun <T> logError(
        reportUnexpectedErrors: Boolean,
        errorMessageFunc: () -> String
    ) = SingleTransformer<T, T> { upstream ->
        upstream.doOnError { logHandledError(reportUnexpectedErrors, errorMessageFunc, it) }
    }

    override fun logErrorCompletable(
        reportUnexpectedErrors: Boolean,
        errorMessageFunc: () -> String
    ): CompletableTransformer {
        return CompletableTransformer { upstream ->
            upstream.doOnError { logHandledError(reportUnexpectedErrors, errorMessageFunc, it) }
        }
    }

    override fun <T> retryTransformer() = SingleTransformer<T, T> { upstream ->
        var retryAttempt = 0

        upstream.doOnSuccess { retryAttempt = 0 }
            .retryWhen { thr ->
                thr.flatMap {
                    // With maxRetries 3, the fourth consecutive failure is passed downstream, so
                    // the Single is subscribed four times in total.
                    if (retryAttempt >= maxRetries) {
                        Flowable.error<Any>(it)
                    } else {
                        retryAttempt += 1

                        val backOffDelay = backoffDelay(retryAttempt)

                        when {
                            // Network errors wait for the backoff, then until a connection is available
                            it is IOException -> {
                                // The retry fires only after the delay and then the first status
                                // other than NOT_CONNECTED. StatusUnwrapper only widens the item
                                // to Any so it can serve as the retryWhen trigger.
                                Flowable.timer(backOffDelay, TimeUnit.MILLISECONDS).flatMap {
                                    networkConnectivityProvider.observe()
                                        .toFlowable(BackpressureStrategy.ERROR)
                                        .filter(ConnectedFilter)
                                        .take(1)
                                        .map(StatusUnwrapper)
                                        .observeOn(Schedulers.io())
                                }
                            }

                            it is HttpException -> {
                                // Client error codes end the Single right away, with no retry.
                                if (it.code().isClientError()) {
                                    Flowable.error<Any>(it)
                                } else {
                                    Flowable.timer(backOffDelay, TimeUnit.MILLISECONDS)
                                }
                            }

                            else -> Flowable.error<Any>(it)
                        }
                    }
                }
            }

    }

    /**
     * Doubles baseDelayMillis once for each attempt after the first. With the default of 500 ms,
     * attempts 1, 2 and 3 wait 500, 1000 and 2000 ms, and attempt 0 or below also gets 500.
     */
    internal fun backoffDelay(attempt: Int): Long {
        var delay = baseDelayMillis

        for (i in 1 until attempt) {
            delay *= 2
        }

        delay = Math.max(baseDelayMillis, delay)

        return delay
    }

    private fun logHandledError(
        reportUnexpectedErrors: Boolean,
        errorMessage: () -> String,
        throwable: Throwable
    ) {
        // I/O errors are not logged here. HTTP errors go to debug logging, using the parsed API
        // message when the body maps to an ApiException. They are also reported when
        // reportUnexpectedErrors is set and the code is a client error. Any other throwable is
        // always reported.
        when (throwable) {
            is IOException -> Unit

            is HttpException -> {
                when (
                    val apiException = throwable.mapToApiException<RequestError>(
                        errorAdapter
                    )
                ) {
                    is ApiException -> {
                        logger.internalDebug(throwable) { apiException.localizedMessage }
                    }

                    else -> {
                        logger.internalDebug(throwable, errorMessage)
                    }
                }

                if (reportUnexpectedErrors && throwable.code().isClientError()) {
                    errorReporter.report(errorMessage(), apiException)
                }
            }

            else -> errorReporter.report(errorMessage(), throwable)
        }
    }

    private object ConnectedFilter : Predicate<ConnectionType> {
        override fun test(t: ConnectionType): Boolean {
            return (t != ConnectionType.NOT_CONNECTED)
        }
    }

    private object StatusUnwrapper : Function<ConnectionType, Any> {
        override fun apply(t: ConnectionType): Any {
            return t
        }
    }
}
