package app.cachestrategy

import cache.CacheAwareWrapper
import cache.CachedFlowFactory
import com.calvifen.marmiton.shared.core.cache.CacheRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

/**
 * A caching strategy that always fetches data from the cache.
 * This strategy does not attempt to fetch data from the network.
 *
 * @property cacheManager Manages cache storage and retrieval.
 * @property json Serializer for handling data serialization.
 */
class CacheOnlyStrategy(
    override val cacheManager: CacheRepository,
    private val json: Json
) : CachedFlowFactory(cacheManager, json) {

    /**
     * The cache flow is returned as is, and asyncBlock is never called. Errors from the read are
     * not caught and reach the collector.
     */
    override fun <T> createFlow(
        asyncBlock: suspend () -> T,
        key: String,
        serializer: KSerializer<T>,
        expirationTimeInMilliseconds: Long?,
        encrypt: Boolean
    ): Flow<CacheAwareWrapper<T>> = cacheManager.asFlow(key, serializer, encrypt, expirationTimeInMilliseconds)

}
