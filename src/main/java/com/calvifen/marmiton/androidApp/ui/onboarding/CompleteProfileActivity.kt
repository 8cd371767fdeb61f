/*
 * Runs a six-step profile completion wizard in a ViewPager2 whose pages are a fixed list of step
 * fragments. Swiping is disabled, so pages change only through goToNextStep, setCurrentPage or the
 * back button. Each page change records the matching analytics screen and hides the keyboard. The
 * public answer fields are handed to the loader once goToNextStep is called on the last page. A
 * saving dialog is shown while that runs, and the activity finishes on success or shows an error
 * dialog on failure.
 */
package com.calvifen.marmiton.androidApp.ui.onboarding

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle

import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import v.ResultFragment
import v.ToolbarActivity
import app.binding.CompleteProfileActivityBinding
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.shared.logic.ingredient.IngredientLiteEntity
import com.calvifen.marmiton.shared.logic.profile.ProfileEntity
import app.core.PresenterLocator
import app.profile.load.ProfileLoader
import tracking.AnalyticsDispatcher
import tracking.Screen
import app.ui.ErrorDialogs
import app.ui.KeyboardHelper

import io.didomi.sdk.Log

class CompleteProfileActivity : ToolbarActivity() {

    private lateinit var binding: CompleteProfileActivityBinding
    private var saveInProgress: Boolean = false
    private var currentScreen: Screen = Screen.UNKNOWN
    /**
     * Lazy, so the adapter is built on first use in onCreate, after steps is initialised.
     */
    private val pagerAdapter by lazy { ProfileStepsAdapter() }

    /**
     * The order here is the page order; the adapter and updateCurrentScreen both index into this
     * list by page position.
     */
    private val steps = mutableListOf<ResultFragment>(
        SkillLevelFragment.newInstance(),
        PeopleStepFragment.newInstance(),
        AppliancesStepFragment.newInstance(),
        OnboardingDietFragment.newInstance(),
        IngredientStepFragment.newInstance(),
        GoalPickerFragment.newInstance(),
    )

    /**
     * Obtained lazily from PresenterLocator on first access, which is either saveProfile or
     * onDestroy.
     */
    private val repository: ProfileLoader by lazy { PresenterLocator.getProfilePresenter() }

    /**
     * Answers gathered across the steps. They are public so they can be set from outside the
     * activity, and saveProfile reads them all. householdSize starts at 1 and cookingLevel at 0 if
     * never set.
     */
    var profile: ProfileEntity.LookingFor? = null
    var profileSettings: ProfileEntity.Skills? = null
    var lookingFor: List<ProfileEntity.DietType> = emptyList()
    var householdSize: Int = 1
    var cookingLevel: Int = 0
    var filteredIngredients: List<IngredientLiteEntity> = emptyList()
    var dietPreferences: List<ProfileEntity.Equipment> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = CompleteProfileActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setTitle("")
        setHomeUpEnabled(true)

        // Keeps one page on each side of the current one alive.
        binding.viewPager.offscreenPageLimit = 1
        binding.viewPager.adapter = pagerAdapter
        // Disables swiping, so a step can only be left through the activity's own navigation
        // methods.
        binding.viewPager.isUserInputEnabled = false
        binding.dotIndicator.setViewPager2(binding.viewPager)
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                updateCurrentScreen(position)
                KeyboardHelper.hideKeyboard(binding.root)
            }
        })

        setCurrentPage(0)
        updateCurrentScreen(0)
    }

    override fun onDestroy() {
        // Cancels the loader's scope before the parent teardown runs.
        repository.cancelScope()

        super.onDestroy()
    }

    override fun isNavigationAllowed(): Boolean {
        return saveInProgress
    }

    override fun getScreen(): Screen {
        return currentScreen
    }

    private fun updateCurrentScreen(position: Int) {
        // Each selection fires its tracking call, including when a step is revisited with back. An
        // unmatched fragment keeps the previous screen and tracks nothing.
        currentScreen = when (steps[position]) {
            is GoalPickerFragment -> {
                AnalyticsDispatcher.trackCompleteProfileLookingFor()
                Screen.COMPLETE_PROFILE_LOOKING_FOR
            }
            is OnboardingDietFragment -> {
                AnalyticsDispatcher.trackCompleteProfileDietPrefs()
                Screen.COMPLETE_PROFILE_DIET_PREFS
            }
            is SkillLevelFragment -> {
                AnalyticsDispatcher.trackCompleteProfileSkills()
                Screen.COMPLETE_PROFILE_SKILLS
            }
            is AppliancesStepFragment -> {
                AnalyticsDispatcher.trackCompleteProfileEquipment()
                Screen.COMPLETE_PROFILE_EQUIPMENT
            }
            is IngredientStepFragment -> {
                AnalyticsDispatcher.trackCompleteProfileFilterIngredient()
                Screen.COMPLETE_PROFILE_FILTER_INGREDIENT
            }
            is PeopleStepFragment -> {
                AnalyticsDispatcher.trackCompleteProfileHomeInfo()
                Screen.COMPLETE_PROFILE_HOME_INFO
            }
            else -> currentScreen
        }
    }

    fun setCurrentPage(page: Int, smoothScroll: Boolean = true) {
        binding.viewPager.setCurrentItem(page, smoothScroll)
    }

    /**
     * With six steps, indices run from 0 to 5. Pages 0 to 4 advance by one, and page 5 starts the
     * save instead of moving.
     */
    fun goToNextStep() {
        if (binding.viewPager.currentItem < steps.size - 1) {
            setCurrentPage(binding.viewPager.currentItem + 1)
        } else {
            saveProfile()
        }
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        with(binding.viewPager) {
            // Back steps one page left with animation. Only on the first page does it fall through
            // to the parent's back handling.
            if (currentItem > 0) {
                setCurrentItem(currentItem - 1, true)
            } else {
                super.onBackPressed()
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ||
            newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        ) {
            // Re-select the current page through a neighbour so the pager relayouts it
            with(binding.viewPager) {
                val currentItem = this.currentItem
                // For example, page 3 bounces through 2 and back to 3, and page 1 through 0. On
                // page 0 both calls target page 0.
                val neighbourPage = if (currentItem > 1) currentItem - 1 else 0
                setCurrentItem(neighbourPage, false)
                setCurrentItem(currentItem, false)

            }
        }
    }

    private fun saveProfile() {
        // If either profile or profileSettings is still null, nothing is sent and the user stays
        // on the last step with no feedback.
        this.profile?.let { profile ->
            this.profileSettings?.let { settings ->
                repository.loadFullProfile(
                    lookingFor,
                    profile,
                    settings,
                    householdSize,
                    cookingLevel,
                    filteredIngredients,
                    dietPreferences,
                    { isLoading ->
                        if (isLoading) {
                            showLoading(getString(R.string.complete_profile_saving))
                        } else {
                            dismissDialog()
                        }
                    },
                    {
                        finish()
                    },
                    {
                        Log.e("Fail to save profile infos", it)
                        ErrorDialogs.showErrorDialog(this@CompleteProfileActivity, it)
                    }
                )
            }
        }
    }

    /**
     * The item count follows steps. createFragment returns the instance already stored in steps
     * rather than creating a new one per call.
     */
    private inner class ProfileStepsAdapter : FragmentStateAdapter(this@CompleteProfileActivity) {

        override fun getItemCount(): Int {
            return steps.size
        }

        override fun createFragment(position: Int): ResultFragment {
            return steps[position]
        }
    }

    companion object {
        /**
         * Builds an explicit intent for this activity with no extras; the wizard always opens on
         * its first step.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, CompleteProfileActivity::class.java)
        }
    }
}
