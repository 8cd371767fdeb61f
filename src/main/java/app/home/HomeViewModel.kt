/*
 * Loads home screen blocks, either public or personalized for a user, and hands them to caller
 * callbacks. Each load starts a coroutine in the inherited scope and picks a fetch policy from the
 * pull-to-refresh flag. It then passes the repository's result to collectSession, which drives
 * onLoading, success and onError. Each result is wrapped with its cache flag so the caller can
 * tell cached data from fresh data.
 */
package app.home

import com.calvifen.marmiton.shared.presentation.data
import com.calvifen.marmiton.shared.presentation.trackingData
import com.calvifen.marmiton.shared.presentation.adsData
import com.calvifen.marmiton.shared.presentation.authorizedFormats
import app.account.AccountManager
import app.cachestrategy.FetchPolicy
import app.core.DispatcherProvider
import app.session.SessionFlowCollector
import cache.CacheAwareWrapper
import com.calvifen.marmiton.shared.logic.home.CachedHomeBlockRepository
import com.calvifen.marmiton.shared.logic.home.HomeBlockEntity
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * The coroutine context defaults to DispatcherProvider.default() and, together with the account
 * manager, goes to SessionFlowCollector, which supplies scope and collectSession.
 */
class HomeViewModel(
    private val homeManager: CachedHomeBlockRepository,
    accountManager: AccountManager,
    coroutineContext: CoroutineContext = DispatcherProvider.default()
) : SessionFlowCollector(coroutineContext, accountManager) {

    /**
     * When isPulledToRefresh is true the cache is skipped (JUST_ASYNC); otherwise CACHE_THEN_ASYNC is
     * used, so onData may run more than once, first with cached data and then with fresh data.
     */
    fun loadHomeBlocks(
        isPulledToRefresh: Boolean,
        onLoading: (Boolean) -> Unit,
        onData: (CacheAwareWrapper<List<HomeBlockEntity>>, Map<String, Any>?, Map<String, Any>?) -> Unit,
        onError: (Throwable) -> Unit
    ) = scope.launch {
        collectSession(
            if (isPulledToRefresh)
                homeManager.loadPublicBlocks(FetchPolicy.JUST_ASYNC)
            else
                homeManager.loadPublicBlocks(FetchPolicy.CACHE_THEN_ASYNC),
            onLoading = onLoading,
            onSuccess = { result ->
                if (result.fromCache) {
                    // Cached results are passed with null tracking and ads data, so those maps
                    // reach onData only from a fresh load.
                    onData(CacheAwareWrapper(result.fromCache, result.data.data), null, null)
                } else {
                    onData(
                        CacheAwareWrapper(result.fromCache, result.data.data),
                        result.data.trackingData, result.data.adsData
                    )
                }
            },
            onError = onError
        )
    }

    /**
     * Works like loadHomeBlocks, but requests the repository's custom blocks with the user id, the
     * nullable place id and didomiPurposes. A refresh uses JUST_ASYNC and any other load uses
     * CACHE_THEN_ASYNC.
     */
    fun loadPersonalizedHomeBlocks(
        isPulledToRefresh: Boolean,
        userId: String,
        placeId: String?,
        didomiPurposes: Set<String>,
        onLoading: (Boolean) -> Unit,
        onData: (CacheAwareWrapper<List<HomeBlockEntity>>, Map<String, Any>?, Map<String, Any>?) -> Unit,
        onError: (Throwable) -> Unit
    ) = scope.launch {
        collectSession(
            if (isPulledToRefresh)
                homeManager.loadCustomBlocks(
                    userId, placeId, didomiPurposes, FetchPolicy.JUST_ASYNC
                )
            else
                homeManager.loadCustomBlocks(
                    userId, placeId, didomiPurposes, FetchPolicy.CACHE_THEN_ASYNC
                ),
            onLoading = onLoading,
            onSuccess = { result ->
                if (result.fromCache) {
                    // As in the public load, cached emissions drop tracking and ads data.
                    onData(CacheAwareWrapper(result.fromCache, result.data.data), null, null)
                } else {
                    onData(
                        CacheAwareWrapper(result.fromCache, result.data.data),
                        result.data.trackingData, result.data.adsData
                    )
                }
            },
            onError = onError
        )
    }

}
