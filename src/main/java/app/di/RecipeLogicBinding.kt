/*
 * Builds a RecipeRepository from a RecipeApiClient and a CacheRepository, both fetched through the
 * h_2 argument. RecipeApiClient is the type that CacheStoreBinding returns.
 */
package app.di

import ak.d_2
import ak.i_2
import ak.o_2
import ak.r_2
import app.api.RecipeApiClient
import com.calvifen.marmiton.shared.core.cache.CacheRepository
import com.calvifen.marmiton.shared.logic.recipe.RecipeRepository
import yj.h_2

internal object RecipeLogicBinding : (h_2<*>) -> RecipeRepository {
    /**
     * The type argument RecipeApiClient, not the class name, sets what this token requests.
     */
    class CacheStoreWrapperTypeToken : o_2<RecipeApiClient>()
    class RecipeCacheTypeToken : o_2<CacheRepository>()

    /**
     * The client comes first and the cache second, which matches the parameter order of
     * RecipeRepository.
     */
    override fun invoke(singleton: h_2<*>): RecipeRepository {
        return RecipeRepository(
            singleton.c().f(
                d_2(r_2.d(CacheStoreWrapperTypeToken().a()) as i_2<RecipeApiClient>, RecipeApiClient::class.java),
                null
            ),
            singleton.c().f(
                d_2(r_2.d(RecipeCacheTypeToken().a()) as i_2<CacheRepository>, CacheRepository::class.java),
                null
            )
        )
    }
}
