package com.calvifen.marmiton.androidApp.ui.profile

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.core.PresenterLocator
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.androidApp.MarmitonApplication
import com.calvifen.marmiton.androidApp.ui.onboarding.OnboardingActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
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

    @Test
    @Config(application = MarmitonApplication::class)
    fun consentChosenInPreferencesShowsThePushSettingAndTheLegalNoticeOpens() {
        TestServer.start()
        val run = AppRunner.start(ProfileSettingsActivity.createIntent(RuntimeEnvironment.getApplication(), null))
        val settings = run.front()
        val push = settings.findViewById<View>(R.id.sNotification)
        // Push notifications are offered only once the push vendor has consent.
        assertFalse(push.isShown)

        settings.findViewById<View>(R.id.clConfidentiality).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(push.isShown)

        settings.findViewById<View>(R.id.clLegalNotice).performClick()
        val notice = run.settle()
        assertTrue(notice is LegalNoticeActivity)
        assertTrue(AppRunner.texts(notice).contains("Legal notice"))
    }
}
