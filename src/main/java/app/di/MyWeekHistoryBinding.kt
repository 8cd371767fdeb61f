/*
 * Builds a MyWeekViewModel from a MyWeekManager, a HistoryManager and an AccountManager, in that
 * order, each fetched through the h_2 argument. Each fetch casts a nested token's a() result to
 * i_2 of the wanted type and pairs it with that type's Class.
 */
package app.di

import app.account.AccountManager
import ak.d_2
import ak.i_2
import ak.o_2
import ak.r_2
import com.calvifen.marmiton.shared.logic.history.HistoryManager
import com.calvifen.marmiton.shared.logic.myweek.MyWeekManager
import app.myweek.MyWeekViewModel
import yj.h_2

internal object MyWeekHistoryBinding : (h_2<*>) -> MyWeekViewModel {
    class MyWeekTypeToken : o_2<MyWeekManager>()
    class HistoryTypeToken : o_2<HistoryManager>()
    class SessionTypeToken : o_2<AccountManager>()

    /**
     * Kotlin evaluates arguments left to right, so the three lookups run in constructor order.
     */
    override fun invoke(provider: h_2<*>): MyWeekViewModel {
        return MyWeekViewModel(
            provider.c()
                .f(d_2(r_2.d(MyWeekTypeToken().a()) as i_2<MyWeekManager>, MyWeekManager::class.java), null),
            provider.c().f(d_2(r_2.d(HistoryTypeToken().a()) as i_2<HistoryManager>, HistoryManager::class.java), null),
            provider.c().f(d_2(r_2.d(SessionTypeToken().a()) as i_2<AccountManager>, AccountManager::class.java), null)
        )
    }
}
