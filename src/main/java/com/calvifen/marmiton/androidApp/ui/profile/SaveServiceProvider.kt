/*
 * Exposes a factory that fetches the profile presenter, typed as ProfileLoader, from the locator
 * when run.
 */
package com.calvifen.marmiton.androidApp.ui.profile

import app.core.PresenterLocator
import app.profile.load.ProfileLoader

internal val SaveServiceProvider.Companion.instance: () -> ProfileLoader
    get() = { PresenterLocator.getProfilePresenter() }

internal class SaveServiceProvider{

    companion object
}
