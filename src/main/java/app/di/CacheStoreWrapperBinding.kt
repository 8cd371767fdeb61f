/*
 * Builds a RecipeStore from an AuthHeaderProvider fetched through the h_2 argument. It makes the
 * same lookup that CacheStoreBinding makes for RecipeApiClient, and ResourcesLogicBinding requests
 * RecipeStore.
 */
package app.di

import ak.d_2
import ak.i_2
import ak.o_2
import ak.r_2
import app.api.RecipeStore
import request.AuthHeaderProvider
import yj.h_2

internal object CacheStoreWrapperBinding : (h_2<*>) -> RecipeStore {
    class CacheStoreHolderTypeToken : o_2<AuthHeaderProvider>()

    override fun invoke(singleton: h_2<*>): RecipeStore {
        return RecipeStore(
            singleton.c().f(
                d_2(r_2.d(CacheStoreHolderTypeToken().a()) as i_2<AuthHeaderProvider>, AuthHeaderProvider::class.java),
                null
            )
        )
    }
}
