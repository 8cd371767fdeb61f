/*
 * Builds a ProfileRepository around an AuthHeaderProvider obtained through arg.c().f from
 * AuthHeaderProviderTypeToken and AuthHeaderProvider's class.
 */
package app.di

import ak.d_2
import ak.i_2
import ak.r_2
import com.calvifen.marmiton.shared.data.repository.ProfileRepository
import request.AuthHeaderProvider
import yj.h_2

object ProfileRepositoryFactory : (h_2<Any>) -> ProfileRepository {
    override fun invoke(arg: h_2<Any>): ProfileRepository {
        return ProfileRepository(arg.c().f(d_2(r_2.d(AuthHeaderProviderTypeToken().a()) as i_2<AuthHeaderProvider>, AuthHeaderProvider::class.java), null))
    }
}
