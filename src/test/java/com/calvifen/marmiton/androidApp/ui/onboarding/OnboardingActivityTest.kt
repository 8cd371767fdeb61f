package com.calvifen.marmiton.androidApp.ui.onboarding

import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.viewpager2.widget.ViewPager2
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.androidApp.ui.auth.LoginActivity
import com.calvifen.marmiton.androidApp.ui.auth.RegistrationActivity
import com.calvifen.marmiton.androidApp.ui.navigation.NavigationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.AppRunner
import testutil.TestServer

@RunWith(RobolectricTestRunner::class)
class OnboardingActivityTest {

    @Test
    fun introPagesThenLogInCreateAnAccountOrGoOnWithoutOne() {
        AppRunner.startServer()
        val app = RuntimeEnvironment.getApplication()
        // The splash opens it this way on a first run.
        val activity = AppRunner.start(OnboardingActivity.newIntent(app)).front() as OnboardingActivity
        val pager = activity.findViewById<ViewPager2>(R.id.viewPager)
        val next = activity.findViewById<View>(R.id.tvNext)

        next.performClick()
        next.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, pager.currentItem)
        assertFalse(next.isShown)

        assertTrue(AppRunner.texts(activity).containsAll(listOf("Log in", "Create an account", "Continue without an account")))
        val lastPage = activity.supportFragmentManager.fragments.filterIsInstance<OnboardingFragment>().single().requireView()
        fun opens(id: Int): String? {
            lastPage.findViewById<View>(id).performClick()
            return shadowOf(app).nextStartedActivity?.component?.className
        }
        assertEquals(LoginActivity::class.java.name, opens(R.id.btnLogin))
        assertEquals(RegistrationActivity::class.java.name, opens(R.id.btnRegister))
        assertEquals(NavigationActivity::class.java.name, opens(R.id.tvSkip))
        // Going on without an account leaves the onboarding, as logging in does.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun loggingInFromTheLastPageOpensTheNavigation() {
        AppRunner.startServer()
        val account = TestServer.registerNewAccount()
        app.core.PresenterLocator.getAccountPresenter().logout()
        val run = AppRunner.start(OnboardingActivity.newIntent(RuntimeEnvironment.getApplication()))
        val onboarding = run.front() as OnboardingActivity
        onboarding.findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(2, false)
        shadowOf(Looper.getMainLooper()).idle()
        onboarding.supportFragmentManager.fragments.filterIsInstance<OnboardingFragment>().single().requireView()
            .findViewById<View>(R.id.btnLogin).performClick()

        val login = run.settle() as LoginActivity
        login.findViewById<EditText>(R.id.etEmail).setText(account.email)
        login.findViewById<EditText>(R.id.etPassword).setText("Secret-pass1")
        login.findViewById<View>(R.id.btnLogin).performClick()
        TestServer.awaitMain { login.isFinishing }

        // The log-in's result goes back to the onboarding, which opens the navigation and finishes.
        assertTrue(run.settle() is NavigationActivity)
        assertTrue(onboarding.isDestroyed)
    }

    @Test
    fun theLastPageStillLeadsOnOnceTheScreenIsRecreated() {
        AppRunner.startServer()
        val app = RuntimeEnvironment.getApplication()
        val run = AppRunner.start(OnboardingActivity.newIntent(app))
        run.front().findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(2, false)
        shadowOf(Looper.getMainLooper()).idle()

        // A rotation: the fragment manager makes the last page again for the new activity.
        val recreated = run.started.last().recreate().get() as OnboardingActivity
        shadowOf(Looper.getMainLooper()).idle()
        recreated.supportFragmentManager.fragments.filterIsInstance<OnboardingFragment>().single().requireView()
            .findViewById<View>(R.id.tvSkip).performClick()
        assertEquals(NavigationActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
        assertTrue(recreated.isFinishing)
    }
}
