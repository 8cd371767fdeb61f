package com.calvifen.marmiton.androidApp.ui.profile

import account.AccountRepository2
import app.core.PresenterLocator

/**
 * Each read returns a fresh lambda, and the locator is called only when it is invoked.
 */
internal val ProfileSettingsProvider.Companion.instance: () -> AccountRepository2
    get() = { PresenterLocator.getAccountPresenter() }

internal class ProfileSettingsProvider {

    companion object
}
