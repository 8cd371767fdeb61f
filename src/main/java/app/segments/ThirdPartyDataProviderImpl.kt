/*
 * Fetches data for an alias map once, right away. If that fails, it emits the cached copy, but
 * only if the copy was stored for the same aliases. After 100 ms it fetches again on each later
 * session state change. These later fetches pass through the network error logger's retry
 * transformer before falling back to the cache. Each successful response is saved together with
 * its aliases so that the cache can be matched. Emissions are tagged API or CACHE, and the work is
 * subscribed on the io scheduler.
 */
package app.segments

import app.events.QueryStateStream
import app.events.UserIdAndSessionId
import app.httperrors.Setting
import app.network.NetworkErrorLogger
import app.segments.ThirdPartyDataProvider.Source
import com.welredor.android.thirdparty.api.ThirdPartyDataApi
import com.welredor.android.thirdparty.api.model.ThirdPartyDataBody
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import tuple.EitherFactory
import java.util.concurrent.TimeUnit

internal class ThirdPartyDataProviderImpl(
    private val api: ThirdPartyDataApi,
    private val sessionIdProvider: QueryStateStream,
    private val repository: Setting<Pair<Map<String, String>, Map<String, List<String>>>>,
    private val networkErrorHandler: NetworkErrorLogger
) : ThirdPartyDataProvider {

    // Fetches once, then again on every later session state change
    override fun fetch(aliases: Map<String, String>): Observable<Pair<Map<String, List<String>>, Source>> {
        // concatWith starts the timer and poller only after this first single completes. defer
        // makes each subscription run a new call.
        return Single.defer { fetchWithCacheFallback(aliases) }
            .toObservable()
            .concatWith(Single.timer(100, TimeUnit.MILLISECONDS).flatMapObservable(TrackerUpdatePoller(aliases)))
            .subscribeOn(Schedulers.io())
    }

    private fun fetchAndPersist(aliases: Map<String, String>): Single<Pair<Map<String, List<String>>, Source>> {
        // Empty aliases skip the API and yield an empty map tagged CACHE, so the manager does not
        // track it.
        return if (aliases.isEmpty()) {
            Single.just(emptyMap<String, List<String>>() to Source.CACHE)
        } else {
            // The response is saved with its aliases before it is tagged API.
            Single.defer { api.getData(ThirdPartyDataBody(aliases)) }
                .doOnSuccess { repository.setValue(aliases to it) }
                .map(ApiSourceMapper)
        }
    }

    // Cached data is used only if it was stored for the same aliases
    private fun loadFromCache(aliases: Map<String, String>): Single<Pair<Map<String, List<String>>, Source>> {
        // The repository is read lazily at subscription. No stored value or different aliases
        // (stored {a→x}, requested {a→y}) yield an empty map, still tagged CACHE.
        return Single.fromCallable {
            EitherFactory.getOrElse(
                EitherFactory.toOption(repository.get())
                    .filter { it.first == aliases }
                    .map(SecondValueSelector),
                EmptyMapSupplier
            )
        }
            .map(CacheSourceMapper)
    }

    /**
     * The first fetch has no retry, so any error falls straight to the cache.
     */
    private fun fetchWithCacheFallback(aliases: Map<String, String>): Single<Pair<Map<String, List<String>>, Source>> {
        return fetchAndPersist(aliases)
            .onErrorResumeNext { loadFromCache(aliases) }
    }

    /**
     * Used for session-triggered refetches. Errors left after the retry transformer fall back to
     * the cache.
     */
    private fun fetchOnIoWithCacheFallback(aliases: Map<String, String>): Single<Pair<Map<String, List<String>>, Source>> {
        return fetchAndPersist(aliases)
            .compose(networkErrorHandler.retryTransformer())
            .onErrorResumeNext { loadFromCache(aliases) }
    }

    private inner class TrackerUpdatePoller(
        private val aliases: Map<String, String>
    ) : Function<Long, ObservableSource<Pair<Map<String, List<String>>, Source>>> {

        override fun apply(t: Long): ObservableSource<Pair<Map<String, List<String>>, Source>> {
            // The first state emitted is dropped, so only later changes refetch. switchMapSingle
            // cancels a fetch still running when a new change arrives.
            return sessionIdProvider.getStateChanges()
                .skip(1)
                .switchMapSingle(TrackerUpdateFetcher())
        }

        private inner class TrackerUpdateFetcher : Function<UserIdAndSessionId, SingleSource<Pair<Map<String, List<String>>, Source>>> {

            /**
             * The user and session value is ignored, and the same aliases are refetched.
             */
            override fun apply(t: UserIdAndSessionId): SingleSource<Pair<Map<String, List<String>>, Source>> {
                return fetchOnIoWithCacheFallback(aliases)
            }
        }
    }

    private object ApiSourceMapper : Function<Map<String, List<String>>, Pair<Map<String, List<String>>, Source>> {
        override fun apply(it: Map<String, List<String>>): Pair<Map<String, List<String>>, Source> {
            return it to Source.API
        }
    }

    private object CacheSourceMapper : Function<Map<String, List<String>>, Pair<Map<String, List<String>>, Source>> {
        override fun apply(it: Map<String, List<String>>): Pair<Map<String, List<String>>, Source> {
            return it to Source.CACHE
        }
    }

    /**
     * Selects the stored data once the cached aliases are confirmed to match.
     */
    private object SecondValueSelector : (Pair<Map<String, String>, Map<String, List<String>>>) -> Map<String, List<String>> {
        override fun invoke(p1: Pair<Map<String, String>, Map<String, List<String>>>): Map<String, List<String>> {
            return p1.second
        }
    }

    /**
     * Fallback used when nothing matching is cached.
     */
    private object EmptyMapSupplier : () -> Map<String, List<String>> {
        override fun invoke(): Map<String, List<String>> {
            return emptyMap()
        }
    }

    companion object {
    }
}
