/*
 * Turns the container handle into a CacheWithNetworkFallback, with a new instance constructed on
 * each invoke. Only the cache comes from a token lookup, through BookCacheDependencyToken.
 */
package app.di

import ak.d_2
import ak.i_2
import ak.r_2
import app.cachestrategy.CacheWithNetworkFallback
import com.calvifen.marmiton.shared.core.cache.CacheRepository
import yj.h_2

/**
 * Builds CacheWithNetworkFallback from a looked-up CacheRepository plus the DiModule.jsonFormat
 * decoder.
 */
internal object BookCacheProvider: (h_2<*>) -> CacheWithNetworkFallback {
    override fun invoke(singleton: h_2<*>): CacheWithNetworkFallback {
        return with(singleton) {
            // Type arguments are erased, so the cast to i_2<CacheRepository> checks only for i_2
            // at runtime, not for CacheRepository.
            CacheWithNetworkFallback(
                cache = c().f(d_2(r_2.d(BookCacheDependencyToken().a()) as i_2<CacheRepository>, CacheRepository::class.java), null),
                decoder = DiModule.jsonFormat
            )
        }
    }
}
