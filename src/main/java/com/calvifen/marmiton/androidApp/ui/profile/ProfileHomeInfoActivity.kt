/*
 * Lets the user edit how many adults and children are in their home, starting from the profile
 * passed in the launching intent. onCreate fills the picker from that profile. Saving, from the
 * menu or the back-press dialog, goes through the presenter only when the counts differ, with a
 * loading dialog while it runs. Success returns the updated profile to the caller and finishes. An
 * error shows a dialog and leaves the screen open.
 */
package com.calvifen.marmiton.androidApp.ui.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.shared.logic.profile.ProfileEntity
import app.binding.ProfileHomeInfoActivityBinding
import app.core.PresenterLocator
import app.profile.load.ProfileLoader.LoadParams
import app.ui.ErrorDialogs
import tracking.AnalyticsDispatcher
import tracking.Screen
import v.ToolbarActivity

class ProfileHomeInfoActivity : ToolbarActivity() {

    companion object {
        private const val EXTRA_PROFILE = "ProfileHomeInfoActivity.EXTRA_PROFILE"

        fun createIntent(context: Context, profileEntity: ProfileEntity): Intent {
            return Intent(context, ProfileHomeInfoActivity::class.java)
                .putExtra(EXTRA_PROFILE, profileEntity)
        }

        /**
         * Reads the same key that onProfileSaved writes, so a caller can pull the saved profile
         * from the result intent. Returns null when the intent or its extras are absent.
         */
        fun getProfileFromIntent(intent: Intent?): ProfileEntity? {
            return intent?.extras?.get(EXTRA_PROFILE) as ProfileEntity?
        }
    }

    private lateinit var binding: ProfileHomeInfoActivityBinding

    /**
     * The cast is to a non-null type, so the activity must be started with createIntent. It is
     * first evaluated by bindProfile in onCreate.
     */
    private val profile by lazy { intent.extras?.get(EXTRA_PROFILE) as ProfileEntity }

    private val presenter by lazy { PresenterLocator.getProfilePresenter() }

    override fun getScreen() = Screen.PROFILE_HOME
    override fun isLoginRequired() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ProfileHomeInfoActivityBinding.inflate(layoutInflater).also { setContentView(it.root) }

        setHomeUpEnabled(true)
        setTitle(getString(R.string.profile_home_info_activity_title))

        bindProfile(profile)

        AnalyticsDispatcher.trackProfileHomeView()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_profile_save, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        presenter.dispose()

        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuSave -> {
                saveProfile()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // Back only leaves directly when the picker still matches the starting profile.
        if (hasUnsavedChanges()) showDiscardDialog() else super.onBackPressed()
    }

    private fun showDiscardDialog() {
        // Yes saves, and the screen finishes only when the save succeeds. No finishes without
        // saving. Cancel just closes the dialog.
        AlertDialog.Builder(this)
            .setTitle(R.string.profile_not_save_title_correct_data_title)
            .setPositiveButton(R.string.dialog_positive_button) { _, _ -> saveProfile() }
            .setNegativeButton(R.string.dialog_negative_button) { _, _ -> finish() }
            .setNeutralButton(R.string.dialog_cancel_button, null)
            .create()
            .show()
    }

    // region Load/save

    private fun hasUnsavedChanges(): Boolean {
        // Always compares against the profile from the launching intent, never against one later
        // passed to onProfileLoaded.
        return binding.homeInfoPicker.adultCount != profile.home?.adult
                || binding.homeInfoPicker.childrenCount != profile.home?.child
    }

    private fun bindProfile(profile: ProfileEntity) {
        // A missing home falls back to 1 adult and 0 children.
        binding.homeInfoPicker.adultCount = profile.home?.adult ?: 1
        binding.homeInfoPicker.childrenCount = profile.home?.child ?: 0
    }

    private fun saveProfile() {
        // With no edits, tapping save does nothing at all and the screen stays open.
        if (!hasUnsavedChanges()) return

        val params = LoadParams.HomeParams(binding.homeInfoPicker.adultCount, binding.homeInfoPicker.childrenCount)

        // The presenter reports loading through onDialogStateChanged, then calls either
        // onProfileSaved or onProfileLoadError.
        presenter.loadHomeInfo(
            params,
            this::onDialogStateChanged,
            this::onProfileSaved,
            this::onProfileLoadError
        )
    }

    override fun onProfileLoaded(profileEntity: ProfileEntity) {
        bindProfile(profileEntity)
    }

    private fun onProfileSaved(profile: ProfileEntity?) {
        AnalyticsDispatcher.trackProfileUpdate(profile)

        // Uses EXTRA_PROFILE so that getProfileFromIntent can read the result.
        setResult(RESULT_OK, Intent().putExtra(EXTRA_PROFILE, profile))

        Toast.makeText(this, getString(R.string.profile_save_toast), Toast.LENGTH_LONG).show()

        finish()
    }

    private fun onProfileLoadError(error: Throwable) {
        ErrorDialogs.showErrorDialog(this, error, getString(R.string.error_profile_not_sent), null)
    }

    /**
     * True shows the saving spinner and false dismisses it.
     */
    private fun onDialogStateChanged(isDialogShown: Boolean) {
        if (isDialogShown) showLoading(getString(R.string.profile_save_loading))
        else dismissDialog()
    }

    // endregion
}
