/*
 * Builds an AccountPresenter from two values obtained through arg.c().f, in constructor order: an
 * AccountManager built from AccountStateTypeTokenForProfile, then a SessionManager built from
 * AccountPrefsTypeToken.
 */
package app.di

import app.account.AccountManager
import app.account.SessionManager
import account.AccountPresenter
import ak.d_2
import ak.i_2
import ak.r_2
import yj.h_2

object ProfileServiceFactory : (h_2<Any>) -> AccountPresenter {
    override fun invoke(arg: h_2<Any>): AccountPresenter {
        return AccountPresenter(
                arg.c().f(d_2(r_2.d(AccountStateTypeTokenForProfile().a()) as i_2<AccountManager>, AccountManager::class.java), null),
                arg.c().f(d_2(r_2.d(AccountPrefsTypeToken().a()) as i_2<SessionManager>, SessionManager::class.java), null))
    }
}
