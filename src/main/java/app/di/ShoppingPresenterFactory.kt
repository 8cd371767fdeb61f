/*
 * Builds a ShoppingPresenter from a ShoppingRepositoryCache built from ShoppingLogicTypeToken and
 * an AccountManager built from AccountStateTypeTokenForPresenter. ShoppingLogicFactory and
 * AccountServiceFactory return those two types respectively.
 */
package app.di

import app.account.AccountManager
import ak.d_2
import ak.i_2
import ak.r_2
import com.calvifen.marmiton.shared.logic.shopping.ShoppingRepositoryCache
import com.calvifen.marmiton.shared.presentation.shopping.ShoppingPresenter
import yj.h_2

object ShoppingPresenterFactory : (h_2<Any>) -> ShoppingPresenter {
    override fun invoke(arg: h_2<Any>): ShoppingPresenter {
        return ShoppingPresenter(arg.c().f(d_2(r_2.d(ShoppingLogicTypeToken().a()) as i_2<ShoppingRepositoryCache>, ShoppingRepositoryCache::class.java), null),
                arg.c().f(d_2(r_2.d(AccountStateTypeTokenForPresenter().a()) as i_2<AccountManager>, AccountManager::class.java), null))
    }
}
