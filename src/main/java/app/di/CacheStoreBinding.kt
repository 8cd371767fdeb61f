/*
 * Builds a RecipeApiClient from one AuthHeaderProvider fetched through the h_2 argument.
 * RecipeLogicBinding later requests a RecipeApiClient as one of its own inputs.
 */
package app.di

import ak.d_2
import ak.i_2
import ak.o_2
import ak.r_2
import app.api.RecipeApiClient
import request.AuthHeaderProvider
import yj.h_2

internal object CacheStoreBinding : (h_2<*>) -> RecipeApiClient {
    class CacheStoreTypeToken : o_2<AuthHeaderProvider>()

    /**
     * Each call constructs a new client. The cast to i_2 is unchecked at runtime because generic
     * type arguments are erased.
     */
    override fun invoke(singleton: h_2<*>): RecipeApiClient {
        return RecipeApiClient(
            singleton.c().f(
                d_2(r_2.d(CacheStoreTypeToken().a()) as i_2<AuthHeaderProvider>, AuthHeaderProvider::class.java),
                null
            )
        )
    }
}
