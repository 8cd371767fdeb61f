package com.calvifen.marmiton.androidApp.ui.navigation

import androidx.fragment.app.FragmentActivity
import app.bookfragment.BookFragment
import app.ui.widgets.ConfirmDialog
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.androidApp.ui.onboarding.CompleteProfileActivity
import com.calvifen.marmiton.androidApp.ui.profile.ProfileActivity
import com.calvifen.marmiton.androidApp.ui.search.SearchFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import home.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import start.AppRunner

@RunWith(RobolectricTestRunner::class)
class NavigationActivityTest {

    private fun FragmentActivity.page() = supportFragmentManager.findFragmentById(com.batch.android.R.id.container)

    @Test
    fun tabsSwitchAndKeepTheirPageAcrossRecreation() {
        AppRunner.startServer()
        val run = AppRunner.start(AppRunner.intentFrom("NavigationActivity", null))
        val activity = run.front() as NavigationActivity
        val tabs = activity.findViewById<BottomNavigationView>(R.id.bottomNavigation)
        assertTrue(activity.page() is HomeFragment)

        tabs.selectedItemId = R.id.menuSearch
        run.settle()
        assertTrue(activity.page() is SearchFragment)
        assertTrue(AppRunner.texts(activity).contains(activity.getString(R.string.navigation_menu_search)))

        tabs.selectedItemId = R.id.menuFavorites
        run.settle()
        assertTrue(activity.page() is BookFragment)

        val recreated = run.started.last().recreate().get() as NavigationActivity
        run.settle()
        assertEquals(NavigationActivity.Page.FAVORITES, recreated.currentPage)

        // Back goes to the home tab first, then leaves.
        recreated.onBackPressed()
        run.settle()
        assertEquals(NavigationActivity.Page.HOME, recreated.currentPage)
        assertTrue(recreated.page() is HomeFragment)
        recreated.onBackPressed()
        assertTrue(recreated.isFinishing)
    }

    @Test
    fun profileMenuAndCompleteProfilePromptOpenTheirScreens() {
        AppRunner.startServer()
        val activity = AppRunner.start(
            AppRunner.intentFrom("NavigationActivity", "NavigationActivity.EXTRA_NEW_ACCOUNT:boolean=true")
        ).front()
        val app = shadowOf(RuntimeEnvironment.getApplication())

        // The consent notice opens over the prompt.
        ShadowDialog.getShownDialogs().first { it is ConfirmDialog }.findViewById<android.view.View>(R.id.btnContinue).performClick()
        assertEquals(CompleteProfileActivity::class.java.name, app.nextStartedActivity.component?.className)

        shadowOf(activity).clickMenuItem(R.id.menuProfile)
        assertEquals(ProfileActivity::class.java.name, app.nextStartedActivity.component?.className)
    }
}
