/*
 * Produces a new CacheWithLoggedFallback on every invoke. It uses the same lookup pattern as
 * BookCacheProvider, but keyed by ReviewCacheDependencyToken.
 */
package app.di

import ak.d_2
import ak.i_2
import ak.r_2
import app.cachestrategy.CacheWithLoggedFallback
import com.calvifen.marmiton.shared.core.cache.CacheRepository
import yj.h_2

/**
 * Builds CacheWithLoggedFallback from a looked-up CacheRepository plus the DiModule.jsonFormat
 * decoder.
 */
internal object ReviewCacheProvider: (h_2<*>) -> CacheWithLoggedFallback {
    override fun invoke(singleton: h_2<*>): CacheWithLoggedFallback {
        return with(singleton) {
            // ReviewLogicProvider also resolves a CacheRepository, but it does so through
            // ReviewLogicCacheToken, not this token class.
            CacheWithLoggedFallback(
                cache = c().f(d_2(r_2.d(ReviewCacheDependencyToken().a()) as i_2<CacheRepository>, CacheRepository::class.java), null),
                decoder = DiModule.jsonFormat
            )
        }
    }
}
