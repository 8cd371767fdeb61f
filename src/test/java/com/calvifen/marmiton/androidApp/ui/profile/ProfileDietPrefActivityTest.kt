package com.calvifen.marmiton.androidApp.ui.profile

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.cachestrategy.FetchPolicy
import app.core.PresenterLocator
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.shared.logic.profile.ProfileEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import start.AppRunner
import testutil.TestServer

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ProfileDietPrefActivityTest {

    private fun serverProfile() = TestServer.awaitResult<ProfileEntity?> { ok, ko ->
        PresenterLocator.profilePresenter.loadProfileByStrategy(FetchPolicy.JUST_ASYNC, {}, ok, ko)
    }.getOrThrow()!!

    @Test
    fun dietAndIngredientToLeaveOutAreSavedAndShownAgain() {
        TestServer.start()
        TestServer.registerNewAccount()
        val app = RuntimeEnvironment.getApplication()

        val run = AppRunner.start(ProfileDietPrefActivity.createIntent(app, serverProfile()))
        val screen = run.front()
        // Diets in the screen's order: vegetarian, pescetarian, vegan, gluten free, anything.
        screen.findViewById<RecyclerView>(R.id.rvDietPref).getChildAt(0).findViewById<View>(R.id.cvCard).performClick()

        // The ingredient field opens the ingredient search; a suggestion picked there comes back as a chip.
        screen.findViewById<View>(R.id.etIngredient).performClick()
        val picker = run.settle()
        assertTrue(picker is ProfileFilterIngredientActivity)
        picker.findViewById<View>(R.id.iaetSearch).findViewById<EditText>(R.id.etIngredient).setText("tomate")
        val suggestions = picker.findViewById<RecyclerView>(R.id.rvAutocomplete)
        TestServer.awaitMain { suggestions.childCount > 0 }
        suggestions.getChildAt(0).performClick()
        // The picker finishes: the host hands its result to the screen that asked for it.
        run.settle()
        TestServer.awaitMain { AppRunner.texts(screen).contains("tomate") }

        shadowOf(screen).clickMenuItem(R.id.menuSave)
        TestServer.awaitMain { screen.isFinishing }
        val saved = serverProfile()
        assertEquals(listOf(ProfileEntity.DietType.VEGETARIAN), saved.dietPref.diets)
        assertEquals(listOf("tomate"), saved.dietPref.filterIngredients.map { it.token })

        val again = AppRunner.start(ProfileDietPrefActivity.createIntent(app, saved)).front()
        assertTrue(again.findViewById<RecyclerView>(R.id.rvDietPref).getChildAt(0).isSelected)
        assertTrue(AppRunner.texts(again).contains("tomate"))
    }

    @Test
    fun openedWithoutAProfileItLoadsItAndBackLeavesWhenNothingChanged() {
        TestServer.start()
        TestServer.registerNewAccount()
        // The home screen opens it this way; the screen loads the profile itself.
        val screen = AppRunner.start(ProfileDietPrefActivity.createIntent(RuntimeEnvironment.getApplication())).front()
        screen.onBackPressed()
        assertTrue(screen.isFinishing)
    }
}
