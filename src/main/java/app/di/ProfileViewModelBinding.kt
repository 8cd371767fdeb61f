/*
 * Builds a ProfileLoader from a CachedProfileRepository and an AccountManager fetched through the
 * h_2 argument. Unlike MyWeekHistoryBinding, it declares no named token classes. Instead, each
 * lookup writes an anonymous o_2 subclass inline, and that subclass carries the type argument in
 * the same way.
 */
package app.di

import app.account.AccountManager
import ak.d_2
import ak.i_2
import ak.o_2
import ak.r_2
import com.calvifen.marmiton.shared.logic.profile.CachedProfileRepository
import app.profile.load.ProfileLoader
import yj.h_2

internal object ProfileViewModelBinding : (h_2<*>) -> ProfileLoader {
    /**
     * Each evaluation of an object expression creates a new token instance, so every call makes
     * two fresh tokens.
     */
    override fun invoke(provider: h_2<*>): ProfileLoader {
        return ProfileLoader(
            provider.c().f(
                d_2(
                    r_2.d(object : o_2<CachedProfileRepository>() {}.a()) as i_2<CachedProfileRepository>,
                    CachedProfileRepository::class.java
                ),
                null
            ),
            provider.c().f(
                d_2(r_2.d(object : o_2<AccountManager>() {}.a()) as i_2<AccountManager>, AccountManager::class.java),
                null
            )
        )
    }
}
