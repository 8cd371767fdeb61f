/*
 * Fetches the workspace configuration on a repeating timer and publishes each changed result to
 * observeConfiguration subscribers. Nothing is fetched until the Completable from startPolling is
 * subscribed; it emits no items and ends only on error. Each result's refreshIntervalSeconds sets
 * the wait before the next fetch.
 */
package sdk.config

import tuple.None
import tuple.Option
import tuple.Some
import arrow.core.some
import com.welredor.android.config.api.ConfigApi
import com.welredor.android.config.api.model.SdkConfiguration
import common.printDeveloperMessageOnError
import common.printDeveloperMessageOnSuccess
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import app.logging.LogSink
import app.network.NetworkErrorLogger
import java.util.concurrent.TimeUnit

internal class PollingConfigProvider(
    private val workspaceId: String,
    private val api: ConfigApi,
    private val logger: LogSink,
    private val networkErrorHandler: NetworkErrorLogger
) : ConfigProvider {

    /**
     * Replays the latest configuration to new subscribers; before the first published result they
     * receive nothing.
     */
    private val subject = BehaviorSubject.create<SdkConfiguration>()
    private val configObservable: Observable<SdkConfiguration> = subject

    override fun observeConfiguration(): Observable<SdkConfiguration> = configObservable

    fun startPolling(): Completable {
        val delaySubject = PublishSubject.create<Long>()
        // Set only after a configuration is published, so the fallback never returns a value
        // consumers haven't seen.
        var lastEmittedConfig: Option<SdkConfiguration> = None

        // The interval is pushed back before distinctUntilChanged, so unchanged configurations
        // still schedule the next fetch; e.g. refreshIntervalSeconds 300 means a fetch 300 seconds
        // later.
        return delaySubject.startWith(0L)
            .switchMap { delay ->
                Observable.timer(delay, TimeUnit.SECONDS)
                    .switchMapSingle {
                        // Deferred so every timer tick makes a fresh API call.
                        Single.defer {
                            api.getConfiguration(workspaceId)
                        }
                            .printDeveloperMessageOnError(logger, "fetching configuration")
                            .printDeveloperMessageOnSuccess(logger) { "Fetched configuration information" }
                            .e(networkErrorHandler.retryTransformer())
                            // fall back to the last emitted configuration, if there is one
                            .onErrorResumeNext { e ->
                                when (lastEmittedConfig) {
                                    // With nothing published yet, the error ends polling.
                                    None -> Single.error<SdkConfiguration>(e)
                                    is Some -> Single.just((lastEmittedConfig as Some<SdkConfiguration>).g())
                                }
                            }
                    }
            }
            .doOnNext { delaySubject.onNext(it.refreshIntervalSeconds) }
            .distinctUntilChanged()
            .doOnNext {
                subject.onNext(it)
                lastEmittedConfig = it.some()
            }
            .subscribeOn(Schedulers.c())
            .ignoreElements()
    }
}
