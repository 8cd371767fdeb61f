/*
 * Fixes ShoppingRepository; ShoppingLogicFactory uses it for ShoppingRepositoryCache's first
 * argument.
 */
package app.di

import ak.o_2
import app.api.ShoppingRepository

class ShoppingStoreTypeToken : o_2<ShoppingRepository>()
