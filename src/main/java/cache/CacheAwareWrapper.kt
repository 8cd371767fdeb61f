/*
 * Pairs a value with whether it was served from cache.
 */
package cache

data class CacheAwareWrapper<T>(
    val fromCache: Boolean,
    val data: T
)
