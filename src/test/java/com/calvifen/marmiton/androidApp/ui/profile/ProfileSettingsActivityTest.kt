package com.calvifen.marmiton.androidApp.ui.profile

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.core.PresenterLocator
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.androidApp.ui.onboarding.OnboardingActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import start.AppRunner
import testutil.TestServer

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ProfileSettingsActivityTest {

    @Test
    fun deletingTheAccountEndsTheSessionAndOpensTheOnboarding() {
        TestServer.start()
        TestServer.registerNewAccount()
        val accounts = PresenterLocator.getAccountPresenter()
        assertTrue(accounts.isLoggedIn())

        val run = AppRunner.start(ProfileSettingsActivity.createIntent(RuntimeEnvironment.getApplication(), null))
        run.front().findViewById<View>(R.id.tvDeleteAccount).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestServer.awaitMain { !accounts.isLoggedIn() }

        assertFalse(accounts.isLoggedIn())
        assertTrue(run.settle() is OnboardingActivity)
    }
}
