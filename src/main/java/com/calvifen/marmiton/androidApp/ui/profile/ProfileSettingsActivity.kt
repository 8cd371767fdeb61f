/*
 * Shows a settings screen for the user's profile: a local push-notification switch, a newsletter
 * switch and an account-deletion link that appear only when signed in, plus links to consent,
 * legal and device information. The profile arrives as an intent extra and is read lazily; back
 * navigation compares the switches against that profile and the stored push preference. Saving
 * sends the preferences through the profile presenter when signed in, stores the push choice
 * locally, and returns the updated profile as the activity result under the same extra key. A
 * consent listener registered in onCreate and removed in onDestroy keeps the push-notification row
 * in step with vendor consent.
 */
package com.calvifen.marmiton.androidApp.ui.profile

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.core.PresenterLocator
import app.profile.load.ProfileLoader
import app.binding.ProfileSettingsBinding
import app.consent.ConsentPreferences
import app.ui.ErrorDialogs
import app.ui.ExternalLinkOpener
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.androidApp.MarmitonApplication
import com.calvifen.marmiton.androidApp.ui.onboarding.OnboardingActivity
import com.calvifen.marmiton.shared.logic.profile.ProfileEntity
import consent.AdProvider
import consent.ConsentChecker
import consent.DidomiHelper
import io.didomi.sdk.Didomi
import io.didomi.sdk.events.ConsentChangedEvent
import io.didomi.sdk.events.EventListener
import tracking.AnalyticsDispatcher
import tracking.Screen
import unnamed.addNewTaskFlags
import v.ToolbarActivity

class ProfileSettingsActivity : ToolbarActivity() {

    /**
     * Read on first access from the launching intent; yields null when the extra is absent, so
     * every use falls back with the elvis operator.
     */
    private val profileLazy = lazy {
        intent.extras?.get(EXTRA_PROFILE) as ProfileEntity?
    }
    private val sessionStoreLazy = lazy {
        PresenterLocator.accountPresenter
    }

    private val profileStoreLazy = lazy {
        PresenterLocator.profilePresenter
    }

    override fun getScreen(): Screen = Screen.PROFILE_SETTINGS

    /**
     * Refreshes the push row whenever the user changes consent, including from the preferences
     * screen opened by openConsentSettings.
     */
    private val didomiEventListener = object : EventListener() {
        override fun consentChanged(event: ConsentChangedEvent) {
            super.consentChanged(event)
            updateBatchVisibility()
        }
    }

    private lateinit var binding: ProfileSettingsBinding

    private val sessionStore by sessionStoreLazy
    private val profileStore by profileStoreLazy
    private val intentProfile by profileLazy

    /**
     * Counts version-label taps since the last debug toggle; see onVersionTap.
     */
    private var debugTapCount = 0

    /**
     * With pending edits, back opens a Save/Discard/Cancel dialog instead of leaving; Cancel has
     * no handler and only closes the dialog.
     */
    override fun onBackPressed() {
        when (hasUnsavedChanges()) {
            true -> showUnsavedChangesDialog()
            false -> super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ProfileSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setHomeUpEnabled(true)
        title = getString(R.string.profile_settings_activity_title)

        binding.notificationSwitch.isChecked = ConsentPreferences.getOptInPush()

        // The newsletter and deletion controls exist only for a signed-in session; the newsletter
        // switch starts from the passed profile, or off when the profile or its preferences are
        // missing.
        if (sessionStore.isLoggedIn) {
            binding.newsletterSwitch.visibility = View.VISIBLE
            binding.newsletterText.visibility = View.VISIBLE
            binding.newsletterDivider.visibility = View.VISIBLE
            val optInMainNewsletter = intentProfile?.preferences?.optInMainNewsletter ?: false
            binding.newsletterSwitch.isChecked = optInMainNewsletter
            binding.deleteAccountText.visibility = View.VISIBLE
        } else {
            binding.newsletterSwitch.visibility = View.GONE
            binding.newsletterText.visibility = View.GONE
            binding.newsletterDivider.visibility = View.GONE
            binding.deleteAccountText.visibility = View.GONE
        }

        binding.confidentialityLayout.setOnClickListener { openConsentSettings(it) }
        binding.privacyLayout.setOnClickListener { openPrivacyPolicy(it) }
        binding.cguLayout.setOnClickListener { openTermsOfUse(it) }
        binding.legalNoticeLayout.setOnClickListener { openLegalNotice(it) }
        binding.reportLayout.setOnClickListener { showDeviceInfo(it) }
        binding.deleteAccountText.setOnClickListener { showDeleteAccountDialog(it) }
        binding.versionText.text = "7.3.0"
        binding.versionText.setOnClickListener { onVersionTap(it) }

        // Sets the initial push-row visibility before the listener starts reporting later consent
        // changes.
        updateBatchVisibility()
        Didomi.getInstance().addEventListener(didomiEventListener)
        AnalyticsDispatcher.trackProfileSettingsView()
    }

    /**
     * Clears the presenters and removes the listener added in onCreate; without the removal the
     * listener would keep referencing this destroyed activity and its binding.
     */
    override fun onDestroy() {
        profileStore.clear()
        sessionStore.dispose()
        Didomi.getInstance().removeEventListener(didomiEventListener)
        super.onDestroy()
    }

    private fun openPrivacyPolicy(clickedView: View) {
        ExternalLinkOpener.open(this, "https://www.recipes.example/help/data-protection-policy.html")
    }

    private fun openTermsOfUse(clickedView: View) {
        val url = "https://www.recipes.example/help/terms-of-use.html"
        ExternalLinkOpener.open(this, url)
        AnalyticsDispatcher.trackLegalMentionsView()
    }

    private fun openLegalNotice(clickedView: View) {
        startActivity(LegalNoticeActivity.createIntent(this))
    }

    /**
     * Puts device brand, model and OS release into a dialog so the user can include them in a
     * report.
     */
    private fun showDeviceInfo(clickedView: View) {
        val brand = Build.BRAND
        val model = Build.MODEL
        val android = Build.VERSION.RELEASE
        AlertDialog.Builder(this)
            .setTitle(R.string.profile_settings_report)
            .setMessage(getString(R.string.profile_settings_report_message, brand, model, android))
            .setPositiveButton(R.string.dialog_positive_button, null)
            .create().show()
    }

    /**
     * Yes deletes the account, No just closes the dialog, and the neutral button opens the privacy
     * policy.
     */
    private fun showDeleteAccountDialog(clickedView: View) {
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.profile_settings_delete_account_message))
            .setPositiveButton(
                getString(R.string.profile_settings_delete_account_yes),
                this::confirmDeleteAccount
            )
            .setNegativeButton(getString(R.string.profile_settings_delete_account_no), null)
            .setNeutralButton(getString(R.string.profile_settings_see_more), this::openPrivacyPolicyFromDialog)
            .create().show()
    }


    // Tapping the version label repeatedly toggles debug mode
    private fun onVersionTap(clickedView: View) {
        // Taps one to six only raise the count to 6; the seventh tap resets it to 0 and toggles,
        // so every seventh tap flips the mode.
        if (debugTapCount < 6) {
            debugTapCount++
        } else {
            debugTapCount = 0
            toggleDebugMode()
        }
    }

    private fun onSaveConfirmed(dialog: DialogInterface, which: Int) {
        saveProfile()
    }

    private fun onDiscardConfirmed(dialog: DialogInterface, which: Int) {
        finish()
    }

    /**
     * Signed in, the switches go to the server and the screen closes only on success; signed out,
     * only the local push flag is stored and no result is set, so the caller receives the default
     * canceled result.
     */
    private fun saveProfile() {
        when (sessionStore.isLoggedIn) {
            // optInPartners has no switch on this screen, so the passed profile's value is sent
            // back unchanged, or false if there is none.
            true -> profileStore.loadPreferences(
                params = ProfileLoader.LoadParams.PreferencesParams(
                    optInPush = binding.notificationSwitch.isChecked,
                    optInMainNewsletter = binding.newsletterSwitch.isChecked,
                    optInPartners = intentProfile?.preferences?.optInPartners ?: false
                ),
                onLoadingListener = { isLoading ->
                    if (isLoading) {
                        showLoading(getString(R.string.profile_save_loading))
                    } else {
                        dismissDialog()
                    }
                },
                onSuccessListener = { profile ->
                    AnalyticsDispatcher.trackProfileUpdate(profile)

                    if (profile != null && profile.preferences.optInMainNewsletter != intentProfile?.preferences?.optInMainNewsletter) {
                        // Tracked only when the saved newsletter flag differs from the original;
                        // with no passed profile the original is null, so any non-null saved
                        // profile counts as a change.
                        AnalyticsDispatcher.trackProfileSettingsToggle(profile.preferences.optInMainNewsletter)
                    }

                    ConsentPreferences.setOptInPush(binding.notificationSwitch.isChecked)
                    val data = Intent().putExtra(EXTRA_PROFILE, profile)
                    setResult(Activity.RESULT_OK, data)
                    Toast.makeText(
                        this@ProfileSettingsActivity,
                        getString(R.string.profile_save_toast),
                        Toast.LENGTH_LONG
                    ).show()
                    finish()
                },
                onErrorListener = { throwable ->
                    ErrorDialogs.showErrorDialog(
                        this@ProfileSettingsActivity,
                        throwable,
                        getString(R.string.error_profile_not_sent),
                        null
                    )
                }
            )
            // No network call here, so no loading dialog is shown.
            false -> {
                ConsentPreferences.setOptInPush(binding.notificationSwitch.isChecked)
                finish()
            }
        }
    }

    /**
     * Newsletter is compared with the passed profile, defaulting to false, and push with the
     * stored preference. Example: profile opt-in true, switch off, push unchanged gives true. The
     * comparisons run even when a switch is hidden.
     */
    private fun hasUnsavedChanges(): Boolean {
        val hadNewsletter = intentProfile?.preferences?.optInMainNewsletter ?: false
        val newsletterChanged = binding.newsletterSwitch.isChecked != hadNewsletter
        val hadNotification = ConsentPreferences.getOptInPush()
        val notificationChanged = binding.notificationSwitch.isChecked != hadNotification
        return newsletterChanged || notificationChanged
    }

    /**
     * Flips the application-wide flag and reports the new state in a short toast.
     */
    private fun toggleDebugMode() {
        val app = MarmitonApplication.instance
        app.flag = !app.flag
        val message = when (app.flag) {
            true -> R.string.profile_settings_debug_on_message
            false -> R.string.profile_settings_debug_off_message
        }
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Shows the push switch, its label and divider only while the Batch vendor has consent; they
     * stay in the layout either way, so saving still reads the switch.
     */
    private fun updateBatchVisibility() {
        val visibility =
            if (ConsentChecker.isVendorEnabled(AdProvider.BATCH)) View.VISIBLE else View.GONE
        binding.notificationSwitch.visibility = visibility
        binding.notificationText.visibility = visibility
        binding.notificationDivider.visibility = visibility
    }

    private fun showUnsavedChangesDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.profile_not_save_title_correct_data_title)
            .setPositiveButton(R.string.dialog_positive_button, this::onSaveConfirmed)
            .setNegativeButton(R.string.dialog_negative_button, this::onDiscardConfirmed)
            .setNeutralButton(R.string.dialog_cancel_button, null)
            .create()
            .show()
    }

    private fun openPrivacyPolicyFromDialog(dialog: DialogInterface?, which: Int) {
        ExternalLinkOpener.open(this, "https://www.recipes.example/help/data-protection-policy.html")
    }

    /**
     * The dialog and button index are unused; the method shape matches the dialog click callback.
     */
    private fun confirmDeleteAccount(dialog: DialogInterface?, which: Int) {
        deleteAccount()
    }

    /**
     * On success the onboarding screen is started with the new-task flags from addNewTaskFlags and
     * this screen finishes; on error an error dialog is shown and the user stays here.
     */
    private fun deleteAccount() {
        sessionStore.deleteAccount(
            onLoading = { isLoading ->
                if (isLoading) {
                    showLoading(getString(R.string.profile_save_loading))
                } else {
                    dismissDialog()
                }
            },
            onSuccess = {
                Toast.makeText(
                    this,
                    getString(R.string.profile_settings_delete_account_success),
                    Toast.LENGTH_LONG
                ).show()
                val intent = OnboardingActivity.createIntent(this).addNewTaskFlags()
                startActivity(intent)
                finish()
            },
            onError = { throwable ->
                ErrorDialogs.showErrorDialog(
                    this@ProfileSettingsActivity,
                    throwable,
                    getString(R.string.error_profile_account_not_delete),
                    null
                )
            }
        )
    }

    private fun openConsentSettings(clickedView: View) {
        DidomiHelper.showPreferences(this)
    }

    companion object {
        /**
         * One key serves both the incoming profile and the profile returned as the result.
         */
        private const val EXTRA_PROFILE = "ProfileSettingsActivity.EXTRA_PROFILE"

        /**
         * Reads the profile that a successful save puts in the result data; returns null for a
         * null intent or a missing extra.
         */
        fun getProfileFromIntent(intent: Intent?): ProfileEntity? {
            return intent?.extras?.get(EXTRA_PROFILE) as ProfileEntity?
        }

        /**
         * A null profile is allowed; the screen then treats the newsletter as off and sends
         * optInPartners as false.
         */
        fun createIntent(context: Context, profile: ProfileEntity?): Intent {
            return Intent(context, ProfileSettingsActivity::class.java).putExtra(EXTRA_PROFILE, profile)
        }
    }
}
