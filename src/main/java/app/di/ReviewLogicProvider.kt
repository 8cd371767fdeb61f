package app.di

import ak.d_2
import ak.i_2
import ak.r_2
import com.calvifen.marmiton.shared.core.cache.CacheRepository
import com.calvifen.marmiton.shared.data.repository.ReviewRepository
import com.calvifen.marmiton.shared.logic.review.ReviewManager
import yj.h_2

/**
 * Singleton factory for [ReviewManager]; its dependencies are resolved from the container by type token.
 */
internal object ReviewLogicProvider : (h_2<*>) -> ReviewManager {
    /**
     * Each call creates new token instances for both lookups.
     */
    override fun invoke(provider: h_2<*>): ReviewManager = with(provider) {
        // Both arguments come from the container, and no DiModule.jsonFormat decoder is passed,
        // unlike the cache strategies.
        ReviewManager(
            repository = c().f(d_2(r_2.d(ReviewLogicRepositoryToken().a()) as i_2<ReviewRepository>, ReviewRepository::class.java), null),
            cache = c().f(d_2(r_2.d(ReviewLogicCacheToken().a()) as i_2<CacheRepository>, CacheRepository::class.java), null)
        )
    }
}
