package app.di

import ak.d_2
import ak.i_2
import ak.r_2
import com.calvifen.marmiton.shared.data.repository.ReviewRepository
import request.AuthHeaderProvider
import yj.h_2

/**
 * Singleton factory for [ReviewRepository]; its dependency is resolved from the container by type token.
 */
internal object ReviewRepositoryProvider : (h_2<*>) -> ReviewRepository {
    /**
     * Despite its name, this parameter is the receiver for the c() call below.
     */
    override fun invoke(notUsed: h_2<*>): ReviewRepository = with(notUsed) {
        // authHeaderProvider is looked up with ReviewRepositoryDependencyToken and
        // AuthHeaderProvider's class on every call.
        ReviewRepository(
            authHeaderProvider = c().f(
                d_2(r_2.d(ReviewRepositoryDependencyToken().a()) as i_2<AuthHeaderProvider>, AuthHeaderProvider::class.java),
                null
            )
        )
    }
}
