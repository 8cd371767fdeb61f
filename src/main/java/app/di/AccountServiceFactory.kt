/*
 * Builds an AccountManager from three values obtained through arg.c().f, passed in constructor
 * order: an AccountRepository built from AccountRepositoryTypeTokenForAccount, a SessionManager
 * from ShoppingListTypeToken, and a CacheRepository from CacheTypeTokenForAccount. Each cast of
 * r_2.d's result checks only the raw i_2 because of erasure, so a non-i_2 result throws
 * ClassCastException.
 */
package app.di

import app.account.AccountManager
import app.account.SessionManager
import ak.d_2
import ak.i_2
import ak.r_2
import com.calvifen.marmiton.shared.core.cache.CacheRepository
import com.calvifen.marmiton.shared.data.repository.AccountRepository
import yj.h_2

object AccountServiceFactory : (h_2<Any>) -> AccountManager {
    override fun invoke(arg: h_2<Any>): AccountManager {
        return AccountManager(
                arg.c().f(d_2(r_2.d(AccountRepositoryTypeTokenForAccount().a()) as i_2<AccountRepository>, AccountRepository::class.java), null),
                arg.c().f(d_2(r_2.d(ShoppingListTypeToken().a()) as i_2<SessionManager>, SessionManager::class.java), null),
                arg.c().f(d_2(r_2.d(CacheTypeTokenForAccount().a()) as i_2<CacheRepository>, CacheRepository::class.java), null))
    }
}
