/*
 * Fixes CacheRepository; ShoppingLogicFactory uses it for ShoppingRepositoryCache's second
 * argument.
 */
package app.di

import ak.o_2
import com.calvifen.marmiton.shared.core.cache.CacheRepository

class CacheTypeTokenForShopping : o_2<CacheRepository>()
