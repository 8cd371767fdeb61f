/*
 * Supplies the review actions view model on each call from PresenterLocator.reviewPresenter.
 */
package com.calvifen.marmiton.androidApp.ui.recipe

import app.core.PresenterLocator
import review.actions.ReviewActionsViewModel

object ReviewPresenterProvider : () -> ReviewActionsViewModel {
    override fun invoke(): ReviewActionsViewModel {
        return PresenterLocator.reviewPresenter
    }
}
