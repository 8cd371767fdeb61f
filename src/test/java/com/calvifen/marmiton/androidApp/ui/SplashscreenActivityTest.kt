package com.calvifen.marmiton.androidApp.ui

import app.core.PresenterLocator
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.androidApp.ui.navigation.NavigationActivity
import com.calvifen.marmiton.androidApp.ui.onboarding.OnboardingActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.AppRunner
import testutil.TestServer

@RunWith(RobolectricTestRunner::class)
class SplashscreenActivityTest {

    @Test
    fun firstRunOpensTheOnboardingThenTheNavigation() {
        AppRunner.startServer()
        assertEquals(OnboardingActivity::class.java, AppRunner.start(AppRunner.intentFrom(null, null)).front().javaClass)
        // The onboarding is shown once.
        assertEquals(NavigationActivity::class.java, AppRunner.start(AppRunner.intentFrom(null, null)).front().javaClass)
    }

    @Test
    fun returningUserHasTheProfileLoadedAndGetsTheNavigation() {
        AppRunner.startServer()
        TestServer.registerNewAccount()

        val front = AppRunner.start(AppRunner.intentFrom(null, null)).front()

        assertEquals(NavigationActivity::class.java, front.javaClass)
        // A failed profile load would have logged the user out.
        assertTrue(PresenterLocator.getAccountPresenter().isLoggedIn())
    }

    @Test
    fun returningUserWhoseSessionExpiredIsLoggedOutAndGetsTheOnboarding() {
        AppRunner.startServer()
        System.setProperty("stubserver.tokenSeconds", "0")
        System.setProperty("stubserver.refreshSeconds", "0")
        try {
            TestServer.registerNewAccount()
        } finally {
            System.clearProperty("stubserver.tokenSeconds")
            System.clearProperty("stubserver.refreshSeconds")
        }

        val front = AppRunner.start(AppRunner.intentFrom(null, null)).front()

        assertEquals(OnboardingActivity::class.java, front.javaClass)
        assertFalse(PresenterLocator.getAccountPresenter().isLoggedIn())
    }

    @Test
    fun deepLinkOpensItsTab() {
        AppRunner.startServer()
        val front = AppRunner.start(AppRunner.intentFrom("https://www.recipes.example/favorites", null)).front()

        assertEquals(NavigationActivity::class.java, front.javaClass)
        assertEquals(R.id.menuFavorites, front.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId)
    }
}
