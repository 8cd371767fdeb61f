package app.cachestrategy

import cache.CacheAwareWrapper
import cache.CachedFlowFactory
import com.calvifen.marmiton.shared.core.cache.CacheRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

/**
 * A caching strategy that always loads data through the asynchronous block.
 * This strategy never reads from the cache directly.
 *
 * @property cacheManager Manages cache storage and retrieval.
 * @property json Serializer for handling data serialization.
 */
class NetworkOnlyStrategy(
    override val cacheManager: CacheRepository,
    private val json: Json
) : CachedFlowFactory(cacheManager, json) {

    /**
     * This goes through fetchCached with the key, so whatever fetchCached does for that key
     * applies. Failures from asyncBlock are not caught here.
     */
    override fun <T> createFlow(
        asyncBlock: suspend () -> T,
        key: String,
        serializer: KSerializer<T>,
        expirationTimeInMilliseconds: Long?,
        encrypt: Boolean
    ): Flow<CacheAwareWrapper<T>> = fetchCached(asyncBlock, key, serializer)

}
