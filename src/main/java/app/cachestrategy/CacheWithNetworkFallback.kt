/*
 * Emits cached data for a key and fetches through asyncBlock only when reading the cache throws. A
 * cache read that completes normally never triggers the fetch, even if it emits nothing.
 */
package app.cachestrategy

import app.logging2.Logger
import cache.CacheAwareWrapper
import cache.CachedFlowFactory
import com.calvifen.marmiton.shared.core.cache.CacheRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

class CacheWithNetworkFallback(
    override val cacheManager: CacheRepository,
    private val json: Json
) : CachedFlowFactory(cacheManager, json) {

    override fun <T> createFlow(
        asyncBlock: suspend () -> T,
        key: String,
        serializer: KSerializer<T>,
        expirationTimeInMilliseconds: Long?,
        encrypt: Boolean
    ): Flow<CacheAwareWrapper<T>> = cacheManager.asFlow(key, serializer, encrypt, expirationTimeInMilliseconds)
        .catch { throwable ->
            Logger.logWarning("Failed to load cached data from '$key'", throwable)
            // Items the cache emitted before the failure stay emitted, so collectors may see
            // cached values followed by fetched ones.
            val cacheFlow = fetchCached(asyncBlock, key, serializer)
            emitAll(cacheFlow)
        }
}
