/*
 * Lets a logged-in user choose diet types and ingredients to exclude, then saves both to their
 * profile. onCreate wires three lists: a horizontal list of diets to toggle, a chip list mirroring
 * selectedDiets, and a chip list mirroring selectedIngredients, where each chip list supports
 * removing one item or clearing all. Selections are seeded by restoreState, from saved instance
 * state or from a profile that comes either in the intent or from ProfileLoader. Saving returns
 * the updated profile as the activity result, and pressing back first checks hasUnsavedChanges
 * against the stored profile.
 */
package com.calvifen.marmiton.androidApp.ui.profile

import account.AccountPresenter
import app.adapter.DietAdapter
import app.adapter.IngredientChipFilterAdapter
import app.adapter.ProfileAdapter
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.ProfileDietPrefActivityBinding
import app.cachestrategy.FetchPolicy
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.shared.logic.ingredient.IngredientLiteEntity
import com.calvifen.marmiton.shared.logic.profile.ProfileEntity
import com.google.android.flexbox.FlexboxLayoutManager
import app.core.PresenterLocator
import app.ui.ErrorDialogs
import app.list.FlexDividerDecoration
import app.profile.load.ProfileLoader
import v.ToolbarActivity
import tracking.AnalyticsDispatcher
import tracking.Screen

class ProfileDietPrefActivity : ToolbarActivity() {

    companion object {
        /**
         * Key for the ProfileEntity extra, used for the incoming intent, the intent rewritten
         * after loading and the result intent after saving.
         */
        private const val EXTRA_PROFILE = "ProfileDietPrefActivity.EXTRA_PROFILE"

        private const val REQUEST_CODE_INGREDIENT = "ProfileDietPrefActivity.REQUEST_CODE_INGREDIENT"

        /**
         * Fixed set and order of diets in the horizontal list; deselectAllDiets walks this list to
         * untick every row.
         */
        private val DEFAULT_DIETS = listOf(
            ProfileEntity.DietType.VEGETARIAN,
            ProfileEntity.DietType.PESCETARIAN,
            ProfileEntity.DietType.VEGAN,
            ProfileEntity.DietType.GLUTENFREE,
            ProfileEntity.DietType.ANYTHING
        )

        fun createIntent(context: Context, profile: ProfileEntity? = null): Intent =
            Intent(context, ProfileDietPrefActivity::class.java)
                .putExtra(EXTRA_PROFILE, profile)

        /**
         * Returns null when the intent or the extra is absent; a value of another type under this
         * key fails the non-safe cast.
         */
        fun getProfile(intent: Intent?): ProfileEntity? =
            intent?.extras?.get(EXTRA_PROFILE) as ProfileEntity?
    }

    private lateinit var binding: ProfileDietPrefActivityBinding
    private val sessionManager: AccountPresenter by lazy { PresenterLocator.getAccountPresenter() }
    private val dietAdapter by lazy { DietAdapter(this, DEFAULT_DIETS) }
    private val dietChipAdapter by lazy { ProfileAdapter(this) }
    private val ingredientChipAdapter by lazy { IngredientChipFilterAdapter(this) }
    private val profileRepository: ProfileLoader by lazy { PresenterLocator.getProfilePresenter() }

    /**
     * Ordered, duplicate-free list of chosen diets that drives both the diet chips and the save
     * request.
     */
    private val selectedDiets = arrayListOf<ProfileEntity.DietType>()
    private val selectedIngredients = arrayListOf<IngredientLiteEntity>()
    /**
     * Reference for hasUnsavedChanges; null until it is read from the intent or loaded.
     */
    private var profile: ProfileEntity? = null

    override fun getScreen() = Screen.PROFILE_DIET_PREFS
    override fun isLoginRequired() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ProfileDietPrefActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setHomeUpEnabled(true)
        title = getString(R.string.profile_diet_pref_activity_title)

        binding.rvDietPref.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Adds only when absent, so a repeated selected callback for the same diet cannot create a
        // duplicate chip.
        dietAdapter.selectionListener = { diet, selected ->
            when {
                selected -> { if (selectedDiets.contains(diet).not()) selectedDiets.add(diet) }
                else -> selectedDiets.remove(diet)
            }
            renderDietChips()
        }
        binding.rvDietPref.adapter = dietAdapter

        binding.rvDietPrefSelected.layoutManager = FlexboxLayoutManager(this)
        binding.rvDietPrefSelected.addItemDecoration(FlexDividerDecoration(this, R.dimen.chips_default_spacing))
        // Removing a chip must also untick the matching row, otherwise the list and the chips
        // would disagree.
        dietChipAdapter.onDietClickListener = { diet ->
            selectedDiets.remove(diet)
            deselectDiet(diet)
            renderDietChips()
        }
        dietChipAdapter.onClearClickListener = {
            selectedDiets.clear()
            deselectAllDiets()
            renderDietChips()
        }
        binding.rvDietPrefSelected.adapter = dietChipAdapter

        binding.rvFilterIngredient.layoutManager = FlexboxLayoutManager(this)
        binding.rvFilterIngredient.addItemDecoration(FlexDividerDecoration(this, R.dimen.chips_default_spacing))
        // Ingredient chips have no other view to keep in step, so only the local list changes
        // before re-rendering.
        ingredientChipAdapter.onIngredientClickListener = { ingredient ->
            selectedIngredients.remove(ingredient)
            renderIngredientChips()
        }
        ingredientChipAdapter.onClearListener = {
            selectedIngredients.clear()
            renderIngredientChips()
        }
        binding.rvFilterIngredient.adapter = ingredientChipAdapter
        binding.etIngredient.setOnClickListener {
            // The picker may return no ingredient; addIngredient ignores null.
            startForResult(ProfileFilterIngredientActivity.createIntent(this), REQUEST_CODE_INGREDIENT) {
                addIngredient(ProfileFilterIngredientActivity.readIngredient(it))
            }
        }

        // Without a logged-in session nothing is restored and every list starts empty.
        if (sessionManager.isLoggedIn()) {
            // A safe cast, so a missing or wrongly typed extra gives null and falls through to
            // loadProfile.
            profile = intent.extras?.get(EXTRA_PROFILE) as? ProfileEntity
            // Because loadProfile writes the fetched profile back into the intent, a recreated
            // activity takes this branch and restores from the bundle instead of fetching again.
            if (profile != null) restoreState(savedInstanceState, profile!!.dietPref)
            else loadProfile()
        }
        AnalyticsDispatcher.trackProfileDietPrefsView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menuSave) {
            saveProfile()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_profile_save, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onProfileLoaded(profileEntity: ProfileEntity) {
        // Passes no bundle so the profile's stored preferences are used.
        restoreState(null, profileEntity.dietPref)
    }

    override fun onBackPressed() {
        if (hasUnsavedChanges()) showUnsavedDialog()
        else super.onBackPressed()
    }

    override fun onDestroy() {
        // Stops any loader request still in flight before teardown.
        profileRepository.cancel()
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Paired with restoreState and restoreIngredients, which read these entries back in
        // restoreState.
        dietAdapter.saveState(outState)
        ingredientChipAdapter.saveIngredients(outState)
    }

    private fun renderDietChips() {
        binding.rvDietPrefSelected.isVisible = selectedDiets.isNotEmpty()
        // Header, one item per diet, then Clear: two selected diets give four items. The list is
        // hidden when nothing is selected.
        val items = listOf(ProfileAdapter.ProfileItem.Header(getString(R.string.profile_diet_chip_header))) +
            selectedDiets.map(ProfileAdapter.ProfileItem::Item) +
            ProfileAdapter.ProfileItem.Clear(getString(R.string.profile_chip_clear))
        dietChipAdapter.setItems(items)
    }

    private fun renderIngredientChips() {
        binding.rvFilterIngredient.isVisible = selectedIngredients.isNotEmpty()
        // The placeholder title shows only while no ingredient chip is visible.
        binding.tvDietIngredientTitle.isGone = selectedIngredients.isNotEmpty()
        val items = listOf(IngredientChipFilterAdapter.ChipItem.Header(getString(R.string.profile_stop_ingredient_chip_header))) +
            selectedIngredients.map(IngredientChipFilterAdapter.ChipItem::Item) +
            IngredientChipFilterAdapter.ChipItem.Clear(getString(R.string.profile_chip_clear))
        ingredientChipAdapter.setItems(items)
    }

    private fun loadProfile() {
        // Uses the cache when it can, otherwise fetches; cancelling the progress dialog is
        // reported like a load failure.
        profileRepository.loadProfileByStrategy(FetchPolicy.CACHE_OR_ASYNC, { loading ->
            if (loading) showLoading(onCancel = {
                dismissDialog()
                onLoadProfileError(Throwable("Load Profile data cancelled"))
            })
            else dismissDialog()
        }, { profile ->
            AnalyticsDispatcher.trackProfileUpdate(profile)
            AnalyticsDispatcher.trackProfileScreenView()
            // Stored in the intent so a recreated activity can skip the fetch.
            intent.putExtra(EXTRA_PROFILE, profile)
            this@ProfileDietPrefActivity.profile = profile
            // The callback may deliver null, in which case the selections are left untouched.
            profile?.let { restoreState(null, it.dietPref) }
        }, ::onLoadProfileError)
    }

    private fun onLoadProfileError(error: Throwable) {
        ErrorDialogs.showErrorToast(this, error, getString(R.string.error_profile_not_load))
    }

    private fun saveProfile() {
        // Ingredients are sent as their tokens, diets as the selected list itself.
        profileRepository.loadDietPrefs(ProfileLoader.LoadParams.DietPrefParams(selectedDiets, selectedIngredients.map { it.token }),
            { loading ->
                if (loading) showLoading(getString(R.string.profile_save_loading))
                else dismissDialog()
            }, { profile ->
                AnalyticsDispatcher.trackProfileUpdate(profile)
                // The caller can read the saved profile from this result with getProfile.
                setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_PROFILE, profile))
                Toast.makeText(this, getString(R.string.profile_save_toast), Toast.LENGTH_LONG).show()
                finish()
            }, {
                // On failure the activity stays open, so the user can retry saving.
                ErrorDialogs.showErrorDialog(this, it, getString(R.string.error_profile_not_sent), null)
            })
    }

    /**
     * List equality is order-sensitive, so the same diets in another order count as a change. With
     * no profile, the comparison is against null and always reports changes.
     */
    private fun hasUnsavedChanges() = selectedDiets != profile?.dietPref?.diets
        || selectedIngredients != profile?.dietPref?.filterIngredients

    private fun showUnsavedDialog() {
        // Save finishes only once saving succeeds, discard finishes at once, and cancel just
        // closes the dialog.
        AlertDialog.Builder(this)
            .setTitle(R.string.profile_not_save_title_correct_data_title)
            .setPositiveButton(R.string.dialog_positive_button) { _, _ -> saveProfile() }
            .setNegativeButton(R.string.dialog_negative_button) { _, _ -> finish() }
            .setNeutralButton(R.string.dialog_cancel_button, null)
            .create()
            .show()
    }

    /**
     * Ticks each diet in the adapter and appends it without re-rendering; the caller must call
     * renderDietChips.
     */
    private fun selectDiets(diets: List<ProfileEntity.DietType>) {
        diets.forEach {
            val index = dietAdapter.indexOf(it)
            dietAdapter.setSelected(index, true, false)
            selectedDiets.add(it)
        }
    }

    /**
     * Clears only the adapter rows; callers empty selectedDiets themselves.
     */
    private fun deselectAllDiets() = DEFAULT_DIETS.forEach(::deselectDiet)

    private fun deselectDiet(diet: ProfileEntity.DietType) {
        val index = dietAdapter.indexOf(diet)
        dietAdapter.setSelected(index, false, false)
    }

    /**
     * Duplicates are skipped, but the chips are re-rendered either way.
     */
    private fun addIngredient(ingredient: IngredientLiteEntity?) {
        ingredient?.let {
            if (selectedIngredients.contains(it).not()) selectedIngredients.add(it)
            renderIngredientChips()
        }
    }

    // Saved instance state, when present, takes precedence over the profile's stored preferences.
    private fun restoreState(savedInstanceState: Bundle?, dietPref: ProfileEntity.DietPrefInfoEntity) {
        selectDiets(dietAdapter.restoreState(savedInstanceState) ?: dietPref.diets)
        renderDietChips()
        // Appends to the current list rather than replacing it.
        selectedIngredients.addAll(ingredientChipAdapter.restoreIngredients(savedInstanceState) ?: dietPref.filterIngredients)
        renderIngredientChips()
    }
}
