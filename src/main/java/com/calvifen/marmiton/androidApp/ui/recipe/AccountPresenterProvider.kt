/*
 * Supplies the account presenter on each call by reading it from PresenterLocator.
 */
package com.calvifen.marmiton.androidApp.ui.recipe

import account.AccountPresenter
import app.core.PresenterLocator

object AccountPresenterProvider : () -> AccountPresenter {

    override fun invoke(): AccountPresenter {
        return PresenterLocator.accountPresenter
    }
}
