/*
 * Creates a new IngredientManager on each invoke from two container lookups. The IngredientService
 * comes through RecipeCacheSourceToken and the CacheRepository through RecipeCacheDependencyToken.
 */
package app.di

import ak.d_2
import ak.i_2
import ak.r_2
import app.api.IngredientService
import com.calvifen.marmiton.shared.core.cache.CacheRepository
import ingredient.IngredientManager
import yj.h_2

/**
 * Singleton factory for [IngredientManager]; its dependencies are resolved from the container by type token.
 */
internal object RecipeCacheProvider: (h_2<*>) -> IngredientManager {
    override fun invoke(singleton: h_2<*>): IngredientManager {
        return with(singleton) {
            // The service is resolved before the cache, because named arguments evaluate in the
            // order they are written.
            IngredientManager(
                ingredientService = c().f(d_2(r_2.d(RecipeCacheSourceToken().a()) as i_2<IngredientService>, IngredientService::class.java), null),
                cache = c().f(d_2(r_2.d(RecipeCacheDependencyToken().a()) as i_2<CacheRepository>, CacheRepository::class.java), null)
            )
        }
    }
}
