/*
 * Fixes ShoppingRepositoryCache; ShoppingPresenterFactory uses it for ShoppingPresenter's first
 * argument.
 */
package app.di

import ak.o_2
import com.calvifen.marmiton.shared.logic.shopping.ShoppingRepositoryCache

class ShoppingLogicTypeToken : o_2<ShoppingRepositoryCache>()
