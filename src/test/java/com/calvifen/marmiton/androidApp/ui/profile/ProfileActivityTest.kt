package com.calvifen.marmiton.androidApp.ui.profile

import android.content.DialogInterface
import android.os.Looper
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import start.AppRunner
import testutil.TestServer

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ProfileActivityTest {

    @Test
    fun pageShowsTheUserWithEmptySectionsMarkedAndLoggingOutOpensTheOnboarding() {
        TestServer.start()
        val account = TestServer.registerNewAccount()
        val accounts = PresenterLocator.getAccountPresenter()

        val run = AppRunner.start(ProfileActivity.createIntent(RuntimeEnvironment.getApplication()))
        val page = run.front()
        TestServer.awaitMain { page.title == account.profile!!.username }
        // A new account has no home, diet or equipment yet: each section is marked.
        assertTrue(page.findViewById<View>(R.id.ivIndicatorHome).isShown)
        assertTrue(page.findViewById<View>(R.id.ivIndicatorCook).isShown)
        // The user's own picture is shown, not the default one.
        assertFalse(page.findViewById<View>(R.id.ivHeaderPictureDefault).isShown)

        page.findViewById<View>(R.id.tvDisconnection).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(accounts.isLoggedIn())
        assertTrue(run.settle() is OnboardingActivity)
    }
}
