package com.calvifen.marmiton.androidApp.ui.onboarding

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.cachestrategy.FetchPolicy
import app.core.PresenterLocator
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.androidApp.component.OnboardingHorizontalPickerOption
import com.calvifen.marmiton.androidApp.component.OnboardingVerticalPickerOption
import com.calvifen.marmiton.shared.logic.account.AccountEntity
import com.calvifen.marmiton.shared.logic.profile.ProfileEntity
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.AppRunner
import testutil.TestServer

@RunWith(RobolectricTestRunner::class)
class CompleteProfileActivityTest {

    @Test
    fun theSixStepsAreSavedToTheProfile() {
        TestServer.start()
        val name = "cook" + System.nanoTime() % 1_000_000_000
        TestServer.awaitResult<AccountEntity> { ok, ko ->
            PresenterLocator.getAccountPresenter()
                .register("$name@mail.example", "Secret-pass1", name, false, false, null, LocalDate.of(1990, 5, 14), {}, ok, ko)
        }.getOrThrow()

        // The navigation opens it this way after an account is created.
        val activity = AppRunner.start(CompleteProfileActivity.createIntent(RuntimeEnvironment.getApplication())).front()
            as CompleteProfileActivity
        fun <T : Fragment> step(type: Class<T>): View {
            shadowOf(Looper.getMainLooper()).idle()
            return activity.supportFragmentManager.fragments.filterIsInstance(type).single().requireView()
        }
        fun next(page: View) = page.findViewById<View>(R.id.btnNext).performClick()

        step(SkillLevelFragment::class.java).let {
            it.findViewById<OnboardingVerticalPickerOption>(R.id.opoIntermediate).getCardView().performClick()
            next(it)
        }
        step(PeopleStepFragment::class.java).let {
            it.findViewById<View>(R.id.btnAdultPlus).performClick()
            it.findViewById<View>(R.id.btnChildrenPlus).performClick()
            next(it)
        }
        step(AppliancesStepFragment::class.java).let {
            it.findViewById<RecyclerView>(R.id.rvEquipment).getChildAt(0).findViewById<View>(R.id.cvCard).performClick()
            next(it)
        }
        step(OnboardingDietFragment::class.java).let {
            val pages = it.findViewById<ViewPager2>(R.id.vpDiets).getChildAt(0) as RecyclerView
            pages.getChildAt(0).findViewById<View>(R.id.cvPictureFood).performClick()
            next(it)
        }
        step(IngredientStepFragment::class.java).let {
            // An ingredient to leave out, picked from the suggestions.
            it.findViewById<View>(R.id.iaetSearch).findViewById<EditText>(R.id.etIngredient).setText("tomate")
            val suggestions = it.findViewById<RecyclerView>(R.id.rvAutocomplete)
            TestServer.awaitMain { suggestions.childCount > 0 }
            suggestions.getChildAt(0).performClick()
            next(it)
        }
        step(GoalPickerFragment::class.java).let {
            it.findViewById<OnboardingHorizontalPickerOption>(R.id.opoInspiration).getCardView().performClick()
            next(it)
        }
        TestServer.awaitMain { activity.isFinishing }

        val saved = TestServer.awaitResult<ProfileEntity?> { ok, ko ->
            PresenterLocator.getProfilePresenter().loadProfileByStrategy(FetchPolicy.JUST_ASYNC, {}, ok, ko)
        }.getOrThrow()!!
        assertEquals(ProfileEntity.Skills.INTERMEDIATE, saved.perso.skills)
        assertEquals(ProfileEntity.HomeInfoEntity(2, 1), saved.home)
        assertEquals(listOf(ProfileEntity.Equipment.OVEN), saved.equipments)
        assertEquals(listOf(ProfileEntity.DietType.VEGETARIAN), saved.dietPref.diets)
        assertEquals(ProfileEntity.LookingFor.INSPIRATION, saved.perso.lookingFor)
        assertEquals(listOf("tomate"), saved.dietPref.filterIngredients.map { it.token })
    }

    @Test
    fun thePickedIngredientsOutliveTheScreenBeingRecreated() {
        TestServer.start()
        TestServer.registerNewAccount()
        val run = AppRunner.start(CompleteProfileActivity.createIntent(RuntimeEnvironment.getApplication()))
        (run.front() as CompleteProfileActivity).setCurrentPage(4, false)
        fun ingredientStep(activity: CompleteProfileActivity): View {
            shadowOf(Looper.getMainLooper()).idle()
            return activity.supportFragmentManager.fragments.filterIsInstance<IngredientStepFragment>().single().requireView()
        }
        ingredientStep(run.front() as CompleteProfileActivity).let {
            it.findViewById<View>(R.id.iaetSearch).findViewById<EditText>(R.id.etIngredient).setText("tomate")
            val suggestions = it.findViewById<RecyclerView>(R.id.rvAutocomplete)
            TestServer.awaitMain { suggestions.childCount > 0 }
            suggestions.getChildAt(0).performClick()
        }

        // A rotation: the step is made anew from its saved state.
        val recreated = run.started.last().recreate().get() as CompleteProfileActivity
        ingredientStep(recreated).findViewById<View>(R.id.btnNext).performClick()
        assertEquals(listOf("tomate"), recreated.filteredIngredients.map { it.token })
    }
}
