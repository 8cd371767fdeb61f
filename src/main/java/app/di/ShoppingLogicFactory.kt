/*
 * Builds a ShoppingRepositoryCache from a ShoppingRepository built from ShoppingStoreTypeToken and
 * a CacheRepository built from CacheTypeTokenForShopping, in constructor order. ShoppingRepository
 * is also the type ApiClientFactory returns.
 */
package app.di

import ak.d_2
import ak.i_2
import ak.r_2
import app.api.ShoppingRepository
import com.calvifen.marmiton.shared.core.cache.CacheRepository
import com.calvifen.marmiton.shared.logic.shopping.ShoppingRepositoryCache
import yj.h_2

object ShoppingLogicFactory : (h_2<Any>) -> ShoppingRepositoryCache {
    override fun invoke(arg: h_2<Any>): ShoppingRepositoryCache {
        return ShoppingRepositoryCache(
                arg.c().f(d_2(r_2.d(ShoppingStoreTypeToken().a()) as i_2<ShoppingRepository>, ShoppingRepository::class.java), null),
                arg.c().f(d_2(r_2.d(CacheTypeTokenForShopping().a()) as i_2<CacheRepository>, CacheRepository::class.java), null))
    }
}
