package app.cachestrategy

import app.di.DiModule
import cache.CachedFlowFactory
import org.kodein.di.direct
import org.kodein.di.instance

/**
 * How a cached request gets its data; each policy runs one of the strategies of this package.
 */
enum class FetchPolicy {
    /** Network first; the cache when the network fails. */
    ASYNC_OR_CACHE,
    /** Cache first; the network when the cache misses. */
    CACHE_OR_ASYNC,
    /** The cache, then always the network. */
    CACHE_THEN_ASYNC,
    /** The network only, and what it gives is cached. */
    JUST_ASYNC,
    /** The network only, without touching the cache. */
    NO_CACHE,
    /** The cache only. */
    CACHE_ONLY;

    fun factory(): CachedFlowFactory = with(DiModule.appModule().direct) {
        when (this@FetchPolicy) {
            ASYNC_OR_CACHE -> instance<NetworkWithCacheFallback>()
            CACHE_OR_ASYNC -> instance<CacheWithNetworkFallback>()
            CACHE_THEN_ASYNC -> instance<CacheWithLoggedFallback>()
            JUST_ASYNC -> instance<NetworkOnlyStrategy>()
            NO_CACHE -> instance<NetworkFlowStrategy>()
            CACHE_ONLY -> instance<CacheOnlyStrategy>()
        }
    }
}
