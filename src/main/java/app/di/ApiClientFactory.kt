/*
 * Builds a ShoppingRepository around one AuthHeaderProvider obtained through arg.c().f from a new
 * ApiClientTypeToken and AuthHeaderProvider's class.
 */
package app.di

import ak.d_2
import ak.i_2
import ak.r_2
import app.api.ShoppingRepository
import request.AuthHeaderProvider
import yj.h_2

object ApiClientFactory : (h_2<Any>) -> ShoppingRepository {
    override fun invoke(arg: h_2<Any>): ShoppingRepository {
        return ShoppingRepository(arg.c().f(d_2(r_2.d(ApiClientTypeToken().a()) as i_2<AuthHeaderProvider>, AuthHeaderProvider::class.java), null))
    }
}
