/*
 * Uploads stored usage records to the third-party data API whenever the device is connected. Each
 * time the connected flag turns true, publishPendingUsages reads the stored usage lists from the
 * DAO and sends every usage through publishUsage. A row is deleted after a successful upload or a
 * client-error rejection and kept otherwise, so it is tried again on a later connection. Failures
 * for one usage are logged and swallowed so the other usages still go out.
 */
package app.segments

import android.database.sqlite.SQLiteBlobTooBigException
import app.httperrors.isClientError
import app.httperrors.withLogging
import app.logging.LogSink
import app.network.NetworkConnectivityProvider
import app.network.NetworkConnectivityProvider.ConnectionType
import app.network.NetworkErrorLogger
import app.usage.UsageDao
import app.usage.model.Usage
import com.welredor.android.thirdparty.api.ThirdPartyDataApi
import com.welredor.android.thirdparty.api.model.ThirdPartyDataUsageBody
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import org.reactivestreams.Publisher
import retrofit2.HttpException
import java.util.concurrent.Callable

internal class ThirdPartyUsagePublisher internal constructor(
    private val api: ThirdPartyDataApi,
    private val dao: UsageDao,
    private val networkConnectivityProvider: NetworkConnectivityProvider,
    private val networkErrorHandler: NetworkErrorLogger,
    private val logger: LogSink
) {

    private fun publishPendingUsages(): Completable =
        dao
            .getUsages()
            .doOnError {
                // An oversized row makes the read unusable, so all stored usages are deleted
                // before EmptyOnBlobTooBig turns this error into an empty stream; any other error
                // still fails the chain.
                if (it is SQLiteBlobTooBigException) dao.deleteAll()
            }
            .onErrorResumeNext(EmptyOnBlobTooBig)
            .filter(NonEmptyFilter)
            .withLogging(logger, "Attempting to publish usages")
            .flatMapCompletable { usages ->
                Observable
                    .fromIterable(usages)
                    .flatMapCompletable(::publishUsage)
            }

    /**
     * The body is built lazily inside fromCallable, so a failed mapping becomes a stream error.
     * toSingleDefault is there only because the retry transformer works on a Single, and
     * ignoreElement turns it back into a Completable. The deletion hooks run after the retries
     * have run out, and onErrorComplete comes last so a failure ends only this usage.
     */
    private fun publishUsage(usage: Usage): Completable =
        Single
            .fromCallable(BodyCallable(usage))
            .flatMapCompletable(api::reportUsage)
            .toSingleDefault(true)
            .compose(networkErrorHandler.retryTransformer())
            .ignoreElement()
            .doOnError {
                // Drop usages rejected with a client error
                if (it is HttpException && it.code().isClientError()) {
                    dao.deleteUsage(usage)
                }
            }
            .doOnComplete {
                dao.deleteUsage(usage)
            }
            .compose(networkErrorHandler.logErrorCompletable(errorMessageFunction = PublishErrorMessage(usage)))
            .onErrorComplete()

    /**
     * distinctUntilChanged stops a switch between connection types from restarting the upload.
     * When the flag turns false, switchMap disposes the running upload and waits on never() until
     * the next reconnect.
     */
    fun publishWhenConnected(): Completable =
        networkConnectivityProvider
            .observe()
            .map(ConnectedFilter)
            .distinctUntilChanged()
            .switchMapCompletable { if (it) publishPendingUsages() else Completable.never() }

    private object NonEmptyFilter : Predicate<List<Usage>> {
        override fun test(it: List<Usage>): Boolean = it.isNotEmpty()
    }

    private object EmptyOnBlobTooBig : Function<Throwable, Publisher<out List<Usage>>> {
        override fun apply(e: Throwable): Publisher<out List<Usage>> =
            if (e is SQLiteBlobTooBigException) Flowable.empty() else Flowable.error(e)
    }

    private object ConnectedFilter : Function<ConnectionType, Boolean> {
        override fun apply(it: ConnectionType): Boolean = it != ConnectionType.NOT_CONNECTED
    }

    private class PublishErrorMessage(private val usage: Usage): () -> String {
        override fun invoke(): String = "Error publishing tpd usage: $usage"
    }

    private class BodyCallable(private val usage: Usage): Callable<ThirdPartyDataUsageBody> {
        override fun call(): ThirdPartyDataUsageBody = toBody(usage)
    }

    companion object BodyMapper {
        /**
         * The stored data is cast unchecked to the API's nested map type, with no validation.
         */
        private fun toBody(usage: Usage): ThirdPartyDataUsageBody =
            ThirdPartyDataUsageBody(usage.name, usage.date, usage.data as Map<String, Map<String, List<String>>>)
    }
}
