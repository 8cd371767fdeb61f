/*
 * Builds a MyWeekManager from two values obtained through arg.c().f, in constructor order: first a
 * CacheRepository built from CacheTypeTokenForMyWeek, then a MyWeekRepository from
 * MyWeekRepositoryTypeToken. Each passes a new token's a() through r_2.d and then into d_2 with
 * the class.
 */
package app.di

import ak.d_2
import ak.i_2
import ak.r_2
import com.calvifen.marmiton.shared.core.cache.CacheRepository
import com.calvifen.marmiton.shared.data.repository.MyWeekRepository
import com.calvifen.marmiton.shared.logic.myweek.MyWeekManager
import yj.h_2

object MyWeekLogicFactory : (h_2<Any>) -> MyWeekManager {
    override fun invoke(arg: h_2<Any>): MyWeekManager {
        return MyWeekManager(arg.c().f(d_2(r_2.d(CacheTypeTokenForMyWeek().a()) as i_2<CacheRepository>, CacheRepository::class.java), null),
                arg.c().f(d_2(r_2.d(MyWeekRepositoryTypeToken().a()) as i_2<MyWeekRepository>, MyWeekRepository::class.java), null))
    }
}
