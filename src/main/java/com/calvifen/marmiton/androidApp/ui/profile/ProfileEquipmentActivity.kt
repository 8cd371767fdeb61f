/*
 * Shows the signed-in user's cooking goal, skill level and kitchen equipment as three selectable
 * lists, starting from the profile passed in the launch intent, and sends the chosen values to a
 * profile loader. Goal and level lists are read as single choices, using only their first selected
 * item, while equipment allows several. Selections survive recreation through the saved-instance
 * bundle, and are otherwise rebuilt from the profile. Leaving with changes prompts to save or
 * discard. A successful save returns the updated profile to the caller under the same extra the
 * launch intent used.
 */
package com.calvifen.marmiton.androidApp.ui.profile

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapter.EquipmentAdapter
import app.adapter.LookingForAdapter
import app.adapter.SkillsAdapter
import v.ToolbarActivity
import app.binding.ProfileEquipmentActivityBinding
import app.core.PresenterLocator
import app.profile.load.ProfileLoader
import app.ui.ErrorDialogs
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.shared.logic.profile.ProfileEntity
import com.calvifen.marmiton.shared.logic.profile.ProfileEntity.Equipment
import com.calvifen.marmiton.shared.logic.profile.ProfileEntity.LookingFor
import com.calvifen.marmiton.shared.logic.profile.ProfileEntity.Skills
import tracking.AnalyticsDispatcher
import tracking.Screen

class ProfileEquipmentActivity : ToolbarActivity() {
    private lateinit var binding: ProfileEquipmentActivityBinding

    override fun getScreen() = Screen.PROFILE_EQUIPMENT

    override fun isLoginRequired(): Boolean = true

    /**
     * Each adapter receives the fixed companion list in its given order, so its indexOf and
     * displayed positions follow that order.
     */
    private val goalsAdapter: LookingForAdapter by lazy {
        LookingForAdapter(this, goals)
    }

    private val levelsAdapter: SkillsAdapter by lazy {
        SkillsAdapter(this, levels)
    }

    private val equipmentAdapter: EquipmentAdapter by lazy {
        EquipmentAdapter(this, equipmentTypes)
    }

    /**
     * The launch intent must carry the profile extra, because the !! throws on first access when
     * it is absent, and onCreate reaches it through restoreSelections.
     */
    private val profile: ProfileEntity by lazy { readProfile(intent)!! }

    private val saveController: ProfileLoader by lazy { PresenterLocator.getProfilePresenter() }

    /**
     * With pending changes the back press is swallowed and the dialog decides whether to save,
     * leave or stay.
     */
    override fun onBackPressed() {
        if (hasUnsavedChanges()) {
            showDiscardDialog()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ProfileEquipmentActivityBinding.inflate(layoutInflater).apply {
            setContentView(root)
        }
        setHomeUpEnabled(true)
        title = getString(R.string.profile_equipment_activity_title)

        // initialize lists
        binding.lookingForList.apply {
            // Goals and levels each sit on one horizontally scrolling row.
            setLayoutManager(LinearLayoutManager(this@ProfileEquipmentActivity, LinearLayoutManager.HORIZONTAL, false))
            adapter = goalsAdapter
        }
        binding.skillsList.apply {
            setLayoutManager(LinearLayoutManager(this@ProfileEquipmentActivity, LinearLayoutManager.HORIZONTAL, false))
            adapter = levelsAdapter
        }
        binding.equipmentList.apply {
            // Three columns, so the nine equipment types fill three rows of three.
            layoutManager = GridLayoutManager(this@ProfileEquipmentActivity, 3, GridLayoutManager.VERTICAL, false)
            adapter = equipmentAdapter
        }

        // restore selection state
        restoreSelections(savedInstanceState, profile)

        AnalyticsDispatcher.trackProfileEquipmentView()
    }

    /**
     * Reapplies the selections from the given profile with no saved bundle, but hasUnsavedChanges
     * still compares against the profile read from the intent.
     */
    override fun onProfileLoaded(profile: ProfileEntity) {
        restoreSelections(null, profile)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_profile_save, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        // Cancels any save still running through the loader as the activity is destroyed.
        saveController.cancel()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menuSave -> {
                saveProfile()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * All three adapters write into the same bundle, and restoreSelections reads them back in the
     * same order.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        goalsAdapter.saveState(outState)
        levelsAdapter.saveState(outState)
        equipmentAdapter.saveState(outState)
    }

    private fun showDiscardDialog() {
        // Positive saves and leaves only once the save succeeds, negative finishes without saving,
        // and the neutral button has no listener, so it just closes the dialog and keeps the
        // screen open.
        AlertDialog.Builder(this)
            .setTitle(R.string.profile_not_save_title_correct_data_title)
            .setPositiveButton(R.string.dialog_positive_button) {
                    dialog, which -> onSaveConfirmed(dialog, which)
            }
            .setNegativeButton(R.string.dialog_negative_button) {
                    dialog, which -> onDiscardConfirmed(dialog, which)
            }
            .setNeutralButton(R.string.dialog_cancel_button, null)
            .create().show()
    }

    private fun onSaveConfirmed(dialog: DialogInterface, which: Int) = saveProfile()

    private fun onDiscardConfirmed(dialog: DialogInterface, which: Int) {
        finish()
    }

    private fun hasUnsavedChanges(): Boolean {
        // firstOrNull gives null when nothing is selected, which counts as a change whenever the
        // profile holds a value, and equipment is compared as a whole collection with !=.
        val wasGoalsChanged = goalsAdapter.getSelectedItems().firstOrNull() != profile.perso.lookingFor
        val wasLevelChanged = levelsAdapter.getSelectedItems().firstOrNull() != profile.perso.skills
        val wasEquipmentChanged = equipmentAdapter.getSelectedItems() != profile.equipments
        return wasGoalsChanged || wasLevelChanged || wasEquipmentChanged
    }

    /**
     * Each adapter falls back to the profile values whenever its restoreState returns false.
     */
    private fun restoreSelections(savedInstanceState: Bundle?, profile: ProfileEntity) {
        // single selection lists
        if (!goalsAdapter.restoreState(savedInstanceState)) {
            goalsAdapter.setSelectedIndexes(listOf(goalsAdapter.indexOf(profile.perso.lookingFor)))
        }
        if (!levelsAdapter.restoreState(savedInstanceState)) {
            levelsAdapter.setSelectedIndexes(listOf(levelsAdapter.indexOf(profile.perso.skills)))
        }
        // multiple selection list
        if (!equipmentAdapter.restoreState(savedInstanceState)) {
            // Every equipment entry in the profile is turned into its position in equipmentTypes.
            equipmentAdapter.setSelectedIndexes(profile.equipments.map { equipmentAdapter.indexOf(it) })
        }
    }

    private fun saveProfile() {
        // Empty single-choice lists send null. A loading dialog covers the call. On success the
        // update is tracked, the profile is returned as RESULT_OK, a toast is shown and the
        // activity finishes. On error a dialog appears and the screen stays open with the current
        // selections.
        saveController.loadCookInfo(
            params = ProfileLoader.LoadParams.CookInfoParams(
                lookingFor = goalsAdapter.getSelectedItems().firstOrNull(),
                equipments = equipmentAdapter.getSelectedItems(),
                level = levelsAdapter.getSelectedItems().firstOrNull()
            ),
            onLoading = { isLoading ->
                if (isLoading) {
                    this@ProfileEquipmentActivity.showLoading(getString(R.string.profile_save_loading))
                } else {
                    dismissDialog()
                }
            },
            onSuccess = { profile ->
                AnalyticsDispatcher.trackProfileUpdate(profile)
                setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_PROFILE, profile))
                Toast.makeText(
                    this@ProfileEquipmentActivity,
                    getString(R.string.profile_save_toast),
                    Toast.LENGTH_LONG
                ).show()
                finish()
            },
            onError = {
                ErrorDialogs.showErrorDialog(
                    context = this@ProfileEquipmentActivity,
                    cause = it,
                    defaultMessage = getString(R.string.error_profile_not_sent),
                    onDismissed = null
                )
            }
        )
    }

    companion object Launcher {
        private const val EXTRA_PROFILE = "ProfileEquipmentActivity.EXTRA_PROFILE"

        /**
         * These lists fix the choices and their order on screen: four goals, three levels from
         * CHEF down to BEGINNER, and nine equipment types.
         */
        private val goals = listOf(LookingFor.INSPIRATION, LookingFor.ORGANIZATION,
                                   LookingFor.EAT_HEALTHIER, LookingFor.BECOMING_CHEF)
        private val levels = listOf(Skills.CHEF, Skills.INTERMEDIATE, Skills.BEGINNER)
        private val equipmentTypes = listOf(Equipment.OVEN, Equipment.MICROWAVE, Equipment.BURNER,
                                            Equipment.FRYER, Equipment.PRESSURE_COOKER, Equipment.PLANCHA,
                                            Equipment.FOOD_PROCESSOR, Equipment.WOK, Equipment.BARBECUE)

        /**
         * Callers must use this intent, because profile reading depends on the profile being
         * stored under EXTRA_PROFILE.
         */
        fun createIntent(context: Context, profile: ProfileEntity) =
                Intent(context, ProfileEquipmentActivity::class.java)
                        .putExtra(EXTRA_PROFILE, profile)

        /**
         * Returns null when the intent, its extras or the entry is missing, so a caller can read
         * the saved profile back from the result intent.
         */
        fun readProfile(intent: Intent?) = intent?.extras?.get(EXTRA_PROFILE) as ProfileEntity?
    }

}
