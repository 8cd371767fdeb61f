/*
 * Fetches fresh data for a key through asyncBlock. If that flow throws, it logs the failure and
 * falls back to the cached copy. Token errors are rethrown to the collector instead of being
 * served from the cache.
 */
package app.cachestrategy

import app.logging2.Logger
import app.text.format.isTokenError
import cache.CacheAwareWrapper
import cache.CachedFlowFactory
import com.calvifen.marmiton.shared.core.cache.CacheRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

class NetworkWithCacheFallback(
    override val cacheManager: CacheRepository,
    private val json: Json
) : CachedFlowFactory(cacheManager, json) {

    override fun <T> createFlow(
        asyncBlock: suspend () -> T,
        key: String,
        serializer: KSerializer<T>,
        expirationTimeInMilliseconds: Long?,
        encrypt: Boolean
    ): Flow<CacheAwareWrapper<T>> = fetchCached(asyncBlock, key, serializer)
        .catch { throwable ->
            Logger.logWarning("Failed to load async data for '$key'", throwable)
            // Token errors are not recovered from the cache
            if (throwable.isTokenError()) {
                throw throwable
            }
            // Only this fallback read gets the expiry and encryption settings, since the fetch
            // above receives neither. If this read throws too, the error reaches the collector.
            val cacheFlow = cacheManager.asFlow(key, serializer, encrypt, expirationTimeInMilliseconds)
            emitAll(cacheFlow)
        }

}
