/*
 * Exposes a factory that fetches the account presenter from the locator each time it runs.
 */
package com.calvifen.marmiton.androidApp.ui.profile

import account.AccountPresenter
import app.core.PresenterLocator

internal val ProfileSettingsProvider.Companion.instance: () -> AccountPresenter
    get() = { PresenterLocator.getAccountPresenter() }

internal class ProfileSettingsProvider {

    companion object
}
