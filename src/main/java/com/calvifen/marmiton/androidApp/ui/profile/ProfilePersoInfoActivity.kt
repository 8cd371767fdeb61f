/*
 * Edits a signed-in user's birthday and gender, seeded from the profile in the launch intent and
 * the account's stored email. bindProfile copies the profile into the birthday and gender fields,
 * restoreState then applies values saved across recreation, and the click handlers plus
 * BirthdayPickerCallback keep those fields and the views in step. isDataChanged compares the
 * fields with the launch profile to decide whether to save or to confirm on back. saveProfile
 * validates the fields and passes them to the profile loader, whose callbacks show progress,
 * return the updated profile as the result, or show an error.
 */
package com.calvifen.marmiton.androidApp.ui.profile

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Patterns
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import v.ToolbarActivity
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.shared.logic.profile.ProfileEntity
import app.binding.ProfilePersoInfoBinding
import app.profile.load.ProfileLoader
import tracking.AnalyticsDispatcher
import tracking.Screen
import app.ui.ErrorDialogs
import app.ui.formatLocalDateDate
import app.ui.widgets.DatePickerDialog
import java.time.LocalDate

class ProfilePersoInfoActivity : ToolbarActivity() {

    private lateinit var binding: ProfilePersoInfoBinding

    /**
     * lazy takes the provider's factory as its initializer, so the account presenter is fetched
     * only on first use; onDestroy clears it.
     */
    private val draftStore by lazy(ProfileSettingsProvider.instance)
    /**
     * The launch intent must carry EXTRA_PROFILE, as createIntent does; without it the non-null
     * cast fails on first access, which onCreate reaches through bindProfile.
     */
    private val profile by lazy {
        intent.extras?.get(EXTRA_PROFILE) as ProfileEntity
    }
    private val saver by lazy(SaveServiceProvider.instance)

    // Latest birthday accepted for the minimum user age
    private val maxBirthday = LocalDate.now().minusYears(YEARS_MINIMUM_FOR_BIRTHDAY)
    /**
     * Current unsaved choices, null meaning not chosen yet; isDataChanged compares them with
     * profile.perso.
     */
    private var birthday: LocalDate? = null
    private var gender: ProfileEntity.Gender? = null

    override fun isLoginRequired(): Boolean = true

    override fun onProfileLoaded(profileEntity: ProfileEntity) {
        bindProfile(profileEntity)
    }

    override fun onBackPressed() {
        if (isDataChanged()) {
            showConfirmDialog()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Returns true on the first difference: the email field text against the account's stored
     * email, then gender and birthday against the launch profile.
     */
    private fun isDataChanged(): Boolean {
        draftStore.getUserEmail().let { login ->
            if (login != binding.emailInput.text.toString()) return true
        }
        if (profile.perso.gender != gender) return true
        if (profile.perso.birthday != birthday) return true

        return false
    }

    /**
     * Runs after bindProfile, so values saved before recreation replace the profile's; a missing
     * key leaves the profile value in place.
     */
    private fun restoreState(state: Bundle?) {
        val extraBirthday = state?.getSerializable(STATE_BIRTHDAY) as? LocalDate
        if (extraBirthday != null) {
            birthday = extraBirthday
            updateBirthdayView()
        }
        val extraGender = state?.getString(STATE_GENDER)
        if (extraGender != null) {
            when (extraGender) {
                // callOnClick goes through onMaleClicked or onFemaleClicked, which set both the
                // gender field and the button selection; an unknown key is ignored.
                ProfileEntity.Gender.MALE.key -> binding.menGenderButton.callOnClick()
                ProfileEntity.Gender.FEMALE.key -> binding.womenGenderButton.callOnClick()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ProfilePersoInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setHomeUpEnabled(true)
        title = getString(R.string.profile_perso_info_activity_title)

        // The field is filled only from a non-empty stored email; otherwise it keeps its initial
        // text.
        draftStore.getUserEmail()?.takeIf { it.isNotEmpty() }?.let {
            binding.emailInput.setText(draftStore.getUserEmail())
        }

        binding.emailInput.setOnFocusChangeListener(this::onEmailFocusChange)
        binding.birthdayInput.setOnClickListener(this::onBirthdayClick)

        binding.menGenderButton.setOnClickListener(this::onMaleClicked)
        binding.womenGenderButton.setOnClickListener(this::onFemaleClicked)

        // Tapping the email field or either modify link opens a web page rather than editing in
        // place.
        binding.emailInput.setOnClickListener(::openEditProfilePage)
        binding.modifyEmailText.setOnClickListener(::openEditProfilePageSecondary)
        binding.modifyPasswordText.setOnClickListener(::openChangePassword)

        bindProfile(profile)
        restoreState(savedInstanceState)
        AnalyticsDispatcher.trackProfilePersoInfoView()
    }

    /**
     * After a click only the tapped button is selected, so the two buttons act as a single choice.
     */
    private fun onMaleClicked(v: View) {
        gender = ProfileEntity.Gender.MALE
        binding.menGenderButton.isSelected = true
        binding.womenGenderButton.isSelected = false
    }

    private fun onFemaleClicked(v: View) {
        gender = ProfileEntity.Gender.FEMALE
        binding.womenGenderButton.isSelected = true
        binding.menGenderButton.isSelected = false
    }

    private fun openEditProfilePage(v: View?) {
        val intent = Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(PROFILE_EDIT_URL) }
        startActivity(intent)
    }

    private fun openEditProfilePageSecondary(v: View?) {
        val intent = Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(PROFILE_EDIT_URL) }
        startActivity(intent)
    }

    private fun openChangePassword(v: View?) {
        val intent = Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(PROFILE_CHANGE_PASSWORD_URL) }
        startActivity(intent)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_profile_save, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        // Both presenters are cleared whenever the activity is destroyed, which also happens on
        // configuration changes.
        saver.clear()
        draftStore.clear()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // A save is attempted only when something differs from the launch profile; either way the
        // item counts as handled, so an unchanged form just stays open.
        if (item.itemId == R.id.menuSave) {
            if (isDataChanged()) {
                saveProfile()
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Nulls are stored as they are; restoreState skips them and keeps what bindProfile set.
        outState.putSerializable(STATE_BIRTHDAY, birthday)
        outState.putString(STATE_GENDER, gender?.key)
    }

    private fun saveProfile() {
        val localBirthday = birthday
        val localGender = gender

        // Only birthday and gender are checked here; the email text is neither validated nor sent,
        // since PersoParams takes just gender and birthday.
        if (isBirthdayValid().not() || localGender == null) {
            showMissingDataDialog()
        } else {
            // localBirthday!! cannot fail here, because isBirthdayValid is true only for a
            // non-null birthday, and the value was copied just above.
            saver.loadPersoInfo(
                ProfileLoader.LoadParams.PersoParams(localGender, localBirthday!!),
                { isLoading: Boolean ->
                    if (isLoading) {
                        // The loading callback shows a progress dialog for true and dismisses it
                        // for false.
                        showLoading(
                            getString(R.string.profile_save_loading)
                        )
                    } else {
                        dismissDialog()
                    }
                },
                { profile: ProfileEntity? ->
                    AnalyticsDispatcher.trackProfileUpdate(profile)
                    // The returned profile, nullable by its type, goes back to the caller under
                    // EXTRA_PROFILE, where profileFromIntent reads it.
                    setResult(
                        Activity.RESULT_OK,
                        Intent().putExtra(EXTRA_PROFILE, profile)
                    )
                    Toast.makeText(
                        this,
                        getString(R.string.profile_save_toast),
                        Toast.LENGTH_LONG
                    ).show()
                    finish()
                },
                { throwable: Throwable ->
                    ErrorDialogs.showErrorDialog(
                        context = this,
                        cause = throwable,
                        defaultMessage = getString(R.string.error_profile_not_sent),
                        onDismissed = null
                    )
                }
            )
        }
    }

    /**
     * Reached from the confirm dialog when the form is invalid: the positive button finishes and
     * drops the edits, and the negative one only closes the dialog.
     */
    private fun showIncorrectDataDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.profile_not_save_title_not_correct_data_title)
            .setPositiveButton(
                R.string.profile_not_save_title_not_correct_data_yes,
                ::finishOnIncorrectData
            )
            .setNegativeButton(R.string.dialog_cancel_button, null)
            .create()
            .show()
    }

    private fun finishOnIncorrectData(dialog: DialogInterface?, which: Int) {
        finish()
    }

    private fun showMissingDataDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.profile_not_save_title_missing_data_title)
            .setPositiveButton(R.string.profile_not_save_title_missing_data_yes, null)
            .create()
            .show()
    }

    /**
     * Valid means set and no later than maxBirthday: a birthday exactly 15 years before today
     * passes, and one a day later fails as too young.
     */
    private fun isBirthdayValid(): Boolean = birthday != null && birthday!! <= maxBirthday

    /**
     * Back with pending edits offers three ways out: positive validates and then saves, negative
     * finishes without saving, and neutral keeps editing.
     */
    private fun showConfirmDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.profile_not_save_title_correct_data_title)
            .setPositiveButton(R.string.dialog_positive_button, ::onConfirmPositive)
            .setNegativeButton(R.string.dialog_negative_button, ::finishOnCancel)
            .setNeutralButton(R.string.dialog_cancel_button, null)
            .create()
            .show()
    }

    private fun onConfirmPositive(dialog: DialogInterface?, which: Int) {
        // Uses the stricter isFormValid, which also requires a well-formed email, before
        // saveProfile runs its own checks.
        if (!isFormValid()) {
            showIncorrectDataDialog()
        } else {
            saveProfile()
        }
    }

    private fun finishOnCancel(dialog: DialogInterface?, which: Int) {
        finish()
    }

    private fun isFormValid(): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(binding.emailInput.text).matches() &&
            isBirthdayValid() && gender != null
    }

    /**
     * Redraws the field from birthday and sets the layout error: mandatory when null, too young
     * when after maxBirthday, none otherwise.
     */
    private fun updateBirthdayView() {
        binding.birthdayInput.setText(
            if (birthday != null) birthday!!.formatLocalDateDate()
            else ""
        )
        if (birthday == null) {
            binding.birthdayLayout.error = getString(R.string.registration_error_mandatory_field)
        } else {
            if (birthday!! > maxBirthday) {
                binding.birthdayLayout.error =
                    getString(R.string.registration_error_birthday_too_young)
            } else {
                binding.birthdayLayout.error = null
            }
        }
    }

    private fun onEmailFocusChange(view: View?, hasFocus: Boolean) {
        // No error is shown while the field has focus or is empty; the format is checked only when
        // focus leaves a non-empty field, and a valid value leaves the error as it is.
        if (hasFocus || binding.emailInput.text.isNullOrEmpty()) {
            binding.emailLayout.error = null
        } else {
            if (Patterns.EMAIL_ADDRESS.matcher(binding.emailInput.text).matches().not()) {
                binding.emailLayout.error = getString(R.string.error_edit_text_email_format)
            }
        }
    }

    private fun onBirthdayClick(view: View?) {
        // The error is cleared before the dialog opens; after a pick, refreshBirthdayView sets it
        // again.
        binding.birthdayLayout.error = null
        // Opens on the current birthday, or on the date 35 years ago when none is set; maxDate
        // blocks picks younger than the minimum age.
        val pickerDate = birthday ?: LocalDate.now().minusYears(
            YEARS_DEFAULT_FOR_BIRTHDAY
        )
        DatePickerDialog(
            this,
            BirthdayPickerCallback(this),
            pickerDate,
            maxDate = maxBirthday
        ).show()
    }

    /**
     * Does not call updateBirthdayView, so no error text appears, and a null birthday leaves the
     * field's existing text.
     */
    private fun bindProfile(profile: ProfileEntity) {
        if (profile.perso.birthday != null) {
            binding.birthdayInput.setText(profile.perso.birthday!!.formatLocalDateDate())
        }
        birthday = profile.perso.birthday
        when (profile.perso.gender) {
            ProfileEntity.Gender.MALE -> {
                gender = ProfileEntity.Gender.MALE
                binding.menGenderButton.isSelected = true
            }
            ProfileEntity.Gender.FEMALE -> {
                gender = ProfileEntity.Gender.FEMALE
                binding.womenGenderButton.isSelected = true
            }
            else -> {
                binding.menGenderButton.isSelected = false
                binding.womenGenderButton.isSelected = false
            }
        }
    }

    override fun getScreen(): Screen = Screen.PROFILE_PERSO_INFO

    internal fun refreshBirthdayView() {
        updateBirthdayView()
    }

    /**
     * The date is not checked against maxBirthday here; updateBirthdayView reports a too-young
     * value.
     */
    internal fun setBirthday(date: LocalDate) {
        birthday = date
    }

    companion object {

        fun createIntent(
            context: Context,
            profileEntity: ProfileEntity
        ): Intent {
            return Intent(context, ProfilePersoInfoActivity::class.java)
                .putExtra(EXTRA_PROFILE, profileEntity)
        }

        fun profileFromIntent(intent: Intent?): ProfileEntity? {
            return intent?.extras?.get(EXTRA_PROFILE) as ProfileEntity?
        }

        /**
         * Minimum age in years behind maxBirthday; the default below only sets where the date
         * dialog opens.
         */
        private const val YEARS_MINIMUM_FOR_BIRTHDAY = 15L
        private const val YEARS_DEFAULT_FOR_BIRTHDAY = 35L
        private const val EXTRA_PROFILE =
            "ProfilePersoInfoActivity.EXTRA_PROFILE"
        private const val STATE_BIRTHDAY =
            "ProfilePersoInfoActivity.STATE_BIRTHDAY"
        private const val STATE_GENDER =
            "ProfilePersoInfoActivity.STATE_GENDER"
        private const val PROFILE_EDIT_URL =
            "https://www.recipes.example/my-profile/edit"
        private const val PROFILE_CHANGE_PASSWORD_URL =
            "https://www.recipes.example/my-profile/change-password"
    }
}
