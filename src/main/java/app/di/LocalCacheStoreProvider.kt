/*
 * Builds an IngredientService on each invoke. Its only argument is an AuthHeaderProvider looked up
 * through LocalCacheStoreDependencyToken, and no decoder is passed.
 */
package app.di

import ak.d_2
import ak.i_2
import ak.r_2
import app.api.IngredientService
import request.AuthHeaderProvider
import yj.h_2

internal object LocalCacheStoreProvider : (h_2<*>) -> IngredientService {
    override fun invoke(notUsed: h_2<*>): IngredientService = with(notUsed) {
        IngredientService(
            authHeaderProvider = c().f(
                d_2(r_2.d(LocalCacheStoreDependencyToken().a()) as i_2<AuthHeaderProvider>, AuthHeaderProvider::class.java),
                null
            )
        )
    }
}
