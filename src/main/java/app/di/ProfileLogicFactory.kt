/*
 * Builds a CachedProfileRepository from a ProfileRepository built from
 * ProfileRepositoryTypeTokenForLogic and a CacheRepository built from CacheTypeTokenForProfile, in
 * that constructor order. Each argument comes from a new token instance whose a() goes through
 * r_2.d into d_2, which f receives along with null.
 */
package app.di

import ak.d_2
import ak.i_2
import ak.r_2
import com.calvifen.marmiton.shared.core.cache.CacheRepository
import com.calvifen.marmiton.shared.data.repository.ProfileRepository
import com.calvifen.marmiton.shared.logic.profile.CachedProfileRepository
import yj.h_2

object ProfileLogicFactory : (h_2<Any>) -> CachedProfileRepository {
    override fun invoke(arg: h_2<Any>): CachedProfileRepository {
        return CachedProfileRepository(
                arg.c().f(d_2(r_2.d(ProfileRepositoryTypeTokenForLogic().a()) as i_2<ProfileRepository>, ProfileRepository::class.java), null),
                arg.c().f(d_2(r_2.d(CacheTypeTokenForProfile().a()) as i_2<CacheRepository>, CacheRepository::class.java), null))
    }
}
