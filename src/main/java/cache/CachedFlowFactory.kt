/*
 * Builds flows that run a suspend block and store its result in a cache repository, while
 * subclasses decide in createFlow how cached and fresh values combine. cachedFlow hides the
 * fromCache flag from callers by unwrapping each emission. fetchCached is the fetch-and-store step
 * subclasses can reuse.
 */
package cache

import com.calvifen.marmiton.shared.core.cache.CacheRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

abstract class CachedFlowFactory constructor(
    cacheManager: CacheRepository,
    private val json: Json
) {
    private val defaultCacheManager: CacheRepository = cacheManager

    /**
     * Repository that fetchCached writes to, supplied by the subclass.
     */
    abstract val cacheManager: CacheRepository

    fun <T> cachedFlow(asyncBlock: suspend () -> T,
                       key: String,
                       serializer: KSerializer<T>,
                       ttl: Long?,
                       forceRefresh: Boolean): Flow<T> {
        return UnwrappingFlow(createFlow(asyncBlock, key, serializer, ttl, forceRefresh))
    }

    /**
     * Subclasses choose here how key, ttl and forceRefresh select between cached and fresh values,
     * marking each emission with its source.
     */
    abstract fun <T> createFlow(asyncBlock: suspend () -> T,
                          key: String,
                          serializer: KSerializer<T>,
                          ttl: Long?,
                          forceRefresh: Boolean): Flow<CacheAwareWrapper<T>>

    fun <T> fetchCached(
        asyncBlock: suspend () -> T,
        key: String,
        serializer: KSerializer<T>
    ): Flow<CacheAwareWrapper<T>> =
        flow {
            val value = asyncBlock()
            // The value is stored before it is emitted; if asyncBlock or put throws, nothing is
            // emitted.
            cacheManager.put(key, value, serializer)
            emit(CacheAwareWrapper(false, value))
    }

    // Emits only the data of each wrapped value.
    private class UnwrappingFlow<T>(
        private val flow: Flow<CacheAwareWrapper<T>>
    ) : Flow<T> {

        override suspend fun collect(collector: FlowCollector<T>) {
            // Nothing runs until collect is called, and each collect of this flow collects the
            // wrapped flow again.
            flow.collect(UnwrappingCollector(collector))
        }

        private class UnwrappingCollector<T>(
            private val collector: FlowCollector<T>
        ) : FlowCollector<CacheAwareWrapper<T>> {

            override suspend fun emit(value: CacheAwareWrapper<T>) {
                collector.emit(value.data)
            }
        }
    }
}
