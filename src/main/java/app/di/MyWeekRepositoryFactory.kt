/*
 * Builds a MyWeekRepository around an AuthHeaderProvider obtained with
 * ApiClientTypeTokenForMyWeek, a class separate from the ApiClientTypeToken that ApiClientFactory
 * uses.
 */
package app.di

import ak.d_2
import ak.i_2
import ak.r_2
import com.calvifen.marmiton.shared.data.repository.MyWeekRepository
import request.AuthHeaderProvider
import yj.h_2

object MyWeekRepositoryFactory : (h_2<Any>) -> MyWeekRepository {
    override fun invoke(arg: h_2<Any>): MyWeekRepository {
        return MyWeekRepository(arg.c().f(d_2(r_2.d(ApiClientTypeTokenForMyWeek().a()) as i_2<AuthHeaderProvider>, AuthHeaderProvider::class.java), null))
    }
}
