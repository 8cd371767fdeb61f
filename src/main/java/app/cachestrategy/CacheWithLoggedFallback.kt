package app.cachestrategy

import app.logging2.Logger
import cache.CacheAwareWrapper
import cache.CachedFlowFactory
import com.calvifen.marmiton.shared.core.cache.CacheRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.onCompletion
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

/**
 * Strategy that first emits the cached data and then, once the cache flow completes, always emits freshly fetched data.
 * Errors while reading the cache are logged and swallowed.
 * @property cacheManager manages cache storage and retrieval
 * @property json serializer for handling data serialization
 */
class CacheWithLoggedFallback(
    override val cacheManager: CacheRepository,
    private val json: Json
) : CachedFlowFactory(cacheManager, json) {

    /**
     * Order matters: catch sits before onCompletion, so a failed cache read ends upstream normally
     * and the fetch below still runs.
     */
    override fun <T> createFlow(
        asyncBlock: suspend () -> T,
        key: String,
        serializer: KSerializer<T>,
        expirationTimeInMilliseconds: Long?,
        encrypt: Boolean
    ): Flow<CacheAwareWrapper<T>> = cacheManager.asFlow(key, serializer, encrypt, expirationTimeInMilliseconds)
        .catch { throwable ->
            Logger.logWarning("Failed to load cached data from '$key'", throwable)
        }.onCompletion {
            // This runs whether or not the cache emitted, so a collector may receive two values:
            // cached, then fetched.
            val cacheFlow = fetchCached(asyncBlock, key, serializer)
            emitAll(cacheFlow)
        }
}
