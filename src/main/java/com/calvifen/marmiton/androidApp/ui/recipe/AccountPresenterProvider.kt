package com.calvifen.marmiton.androidApp.ui.recipe

import account.AccountRepository2
import app.core.PresenterLocator

/**
 * Reads PresenterLocator on every call; this object caches no presenter.
 */
object AccountPresenterProvider : () -> AccountRepository2 {

    override fun invoke(): AccountRepository2 {
        return PresenterLocator.accountPresenter
    }
}
