/*
 * Produces a ReviewActionsViewModel on each call from two container lookups through separate
 * tokens. BookLogicReviewToken yields the ReviewManager, and BookLogicSourceToken yields the
 * AccountManager passed as sessionSource.
 */
package app.di

import ak.d_2
import ak.i_2
import ak.r_2
import app.account.AccountManager
import com.calvifen.marmiton.shared.logic.review.ReviewManager
import review.actions.ReviewActionsViewModel
import yj.h_2

/**
 * Provider factory for [ReviewActionsViewModel]; its dependencies are resolved from the container by type token.
 */
internal object BookLogicProvider : (h_2<*>) -> ReviewActionsViewModel {
    override fun invoke(provider: h_2<*>): ReviewActionsViewModel = with(provider) {
        // Named arguments evaluate in the order written, so the review manager is resolved before
        // the session source.
        ReviewActionsViewModel(
            reviewManager = c().f(d_2(r_2.d(BookLogicReviewToken().a()) as i_2<ReviewManager>, ReviewManager::class.java), null),
            sessionSource = c().f(d_2(r_2.d(BookLogicSourceToken().a()) as i_2<AccountManager>, AccountManager::class.java), null)
        )
    }
}
