/*
 * Loads lookalike data from an API, saves each successful result to a setting, and publishes it
 * through a subject that holds the latest value. Nothing is published until refreshLookalikes is
 * subscribed.
 */
package lookalike

import app.events.QueryStateStream
import app.httperrors.Setting
import app.network.NetworkErrorLogger
import com.welredor.android.engine.model.LookalikeData
import com.welredor.android.lookalike.api.LookalikeDataApi
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

class LookalikeRepository(
    private val workspaceId: String,
    private val api: LookalikeDataApi,
    private val sessionIdProvider: QueryStateStream,
    private val repository: Setting<LookalikeData>,
    private val networkErrorHandler: NetworkErrorLogger
) : LookalikeProvider {

    private val lookalikesSubject = BehaviorSubject.create<LookalikeData>()

    override fun observeLookalikes(): Observable<LookalikeData> {
        return lookalikesSubject
    }

    fun refreshLookalikes(): Completable {
        // The first fetch has no retry and falls back to the saved value. The identity check below
        // matches only the EMPTY_DATA instance from getFromCache, so fetched data with an empty
        // list still skips the current session. A new session cancels any fetch still running, and
        // a fetch that fails after retries keeps the previous data.
        return fetchWithCacheFallback()
            .toObservable()
            .flatMap { data ->
                // Refetch on every new session; the current session is only refetched when just the default value was loaded
                sessionIdProvider.sessionIdObservable()
                    .skip(if (data === EMPTY_DATA) 0L else 1L)
                    .switchMapSingle { fetchWithRetry().onErrorResumeNext { Single.just(data) } }
                    .startWith(data)
            }
            // ensure emits only when the data changes
            .distinctUntilChanged()
            .doOnNext(lookalikesSubject::onNext)
            .subscribeOn(Schedulers.io())
            .ignoreElements()
    }

    private fun fetchWithRetry() =
        getLookalikesAndPersist().compose(networkErrorHandler.retryTransformer())

    private fun fetchWithCacheFallback() =
        getLookalikesAndPersist().onErrorResumeNext {
            getFromCache()
        }

    /**
     * defer makes each subscription, including every retry, call the API afresh; only a successful
     * response is saved.
     */
    private fun getLookalikesAndPersist() =
        Single.defer {
            api.getLookalikes(workspaceId)
        }
            .compose(networkErrorHandler.logError(errorMessage = { "Error fetching lookalike data" }))
            .doOnSuccess { responseObject -> repository.setValue(responseObject) }

    private fun getFromCache() =
        Single.fromCallable {
            // EMPTY_DATA when nothing has been saved yet.
            repository.get() ?: EMPTY_DATA
        }

    companion object {
        private val EMPTY_DATA = LookalikeData(listOf())
    }
}
