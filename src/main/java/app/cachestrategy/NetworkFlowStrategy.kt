package app.cachestrategy

import cache.CacheAwareWrapper
import cache.CachedFlowFactory
import com.calvifen.marmiton.shared.core.cache.CacheRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

/**
 * A caching strategy that fetches data with the asynchronous block and emits it as a CacheAwareWrapper.
 * This strategy does not interact with the cache.
 *
 * @property cacheManager Manages cache storage and retrieval.
 * @property json Serializer for handling data serialization.
 */
class NetworkFlowStrategy(
    override val cacheManager: CacheRepository,
    private val json: Json
) : CachedFlowFactory(cacheManager, json) {

    /**
     * This skips fetchCached, so the key, serializer, expiry and encrypt play no part. The block
     * runs once per collection.
     */
    override fun <T> createFlow(
        asyncBlock: suspend () -> T,
        key: String,
        serializer: KSerializer<T>,
        expirationTimeInMilliseconds: Long?,
        encrypt: Boolean
    ): Flow<CacheAwareWrapper<T>> = flow {
        val result = asyncBlock()
        // Exactly one value is emitted. An exception from asyncBlock propagates to the collector
        // unwrapped.
        emit(CacheAwareWrapper(false, result))
    }
}
