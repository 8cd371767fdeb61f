/*
 * Drives the account registration form: it validates email, password, username, gender, birth date
 * and terms acceptance as the user edits them, and submits them to the AccountPresenter from
 * PresenterLocator. Every input listener calls updateSubmitButton, which recomputes overall
 * validity from the current widget state and enables the submit button. Username availability is
 * checked against the presenter after a debounce, and only one username job (a check or a
 * suggestion request) is kept in usernameJob, so starting a new one cancels the previous one. On
 * successful registration the returned profile is attached to the result intent and the activity
 * finishes.
 */
package com.calvifen.marmiton.androidApp.ui.auth

import account.AccountPresenter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import v.ToolbarActivity
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.androidApp.ui.BaseActivity
import com.calvifen.marmiton.shared.logic.account.UsernameAvailabilityEntity
import com.calvifen.marmiton.shared.logic.profile.ProfileEntity
import consent.DidomiHelper
import databinding.ActivityRegistrationBinding
import app.core.PresenterLocator
import io.didomi.sdk.Log
import java.time.LocalDate
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tracking.AnalyticsDispatcher
import tracking.Screen
import app.ui.ErrorDialogs
import app.ui.boldResourceText
import app.ui.containsText
import app.ui.formatLocalDateDate
import app.ui.isValidEmail
import app.ui.ExternalLinkOpener.open as openExternalLink
import app.ui.passwordPattern
import app.ui.widgets.DatePickerDialog

class RegistrationActivity : ToolbarActivity() {

    private lateinit var binding: ActivityRegistrationBinding

    override fun getScreen() = Screen.REGISTER

    private var birthDate: LocalDate? = null
    /**
     * Computed once when the activity is created, as today minus 15 years; a birth date passes
     * only if it is on or before this value, so a date exactly 15 years back is accepted and one
     * day later is rejected.
     */
    private val maxBirthDate = LocalDate.now().minusYears(15L)

    /**
     * Holds either the pending debounced availability check or the suggestion request;
     * runUsernameCheck, fetchUsernameSuggestion and onDestroy each cancel it first.
     */
    private var usernameJob: Job? = null
    private val accountManager: AccountPresenter by lazy { PresenterLocator.accountPresenter }

    /**
     * Builds the helper text listing all four password rules, joined by two spaces, and applies
     * boldResourceText to each rule the given password does not yet satisfy. For example
     * "abcdefgh" meets the 8-character rule, so only the uppercase, special-character and digit
     * rules are emphasised.
     */
    private fun buildPasswordHelper(password: String): SpannableString {
        val allRules = listOf(
            R.string.registration_password_helper_1,
            R.string.registration_password_helper_2,
            R.string.registration_password_helper_3,
            R.string.registration_password_helper_4
        ).joinToString(separator = "  ") { getString(it) }
        val helper = SpannableString(allRules)

        if (!Pattern.compile("^.{8,}$").matcher(password).matches()) {
            helper.boldResourceText(this, R.string.registration_password_helper_1)
        }
        if (!Pattern.compile("^(?=.*[A-Z]).*$").matcher(password).matches()) {
            helper.boldResourceText(this, R.string.registration_password_helper_2)
        }
        if (!Pattern.compile("^(?=.*[!\"#$%&'()*+,_./:;<=>?@^`{}~|\\]\\[-]).*$").matcher(password).matches()) {
            helper.boldResourceText(this, R.string.registration_password_helper_3)
        }
        if (!Pattern.compile("^(?=.*[0-9]).*$").matcher(password).matches()) {
            helper.boldResourceText(this, R.string.registration_password_helper_4)
        }

        return helper
    }

    /**
     * Requires a match against the shared passwordPattern and that the password not contain the
     * username, compared as typed without lowercasing.
     */
    private fun isPasswordAcceptable(): Boolean {
        return passwordPattern.matcher(binding.passwordEdit.text.toString()).matches() &&
            !binding.passwordEdit.text.toString().containsText(binding.usernameEdit.text.toString())
    }

    /**
     * A username only counts while it is non-blank, has no error, and no availability check is in
     * progress; a visible progress indicator therefore blocks submission until the check result
     * arrives.
     */
    private fun isUsernameValid(): Boolean {
        return !binding.usernameEdit.text.isNullOrBlank()
            && binding.usernameLayout.error == null
            && binding.usernameProgress.visibility != View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRegistrationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Clears the toolbar title.
        title = ""
        AnalyticsDispatcher.trackRegisterScreenView()

        binding.termsLink.setOnClickListener {
            openExternalLink(
                this,
                "https://www.cookbook.example/sp/aide/conditions-generales-utilisation.html"
            )
        }

        binding.privacyLink.setOnClickListener {
            openExternalLink(
                this,
                "https://www.cookbook.example/aide/politique-de-protection-des-donnees-de-cookbook-s3007453.html"
            )
        }

        binding.conditionsInfo.setOnClickListener {
            AlertDialog.Builder(this)
                .setMessage(R.string.onboarding_registration_checkbox2_condition_popup_content)
                .setPositiveButton(android.R.string.ok, null)
                .create()
                .show()
        }

        // The three clickable segments each span their whole string with no flags, and the appends
        // place them around the two text parts with single spaces.
        binding.rgpdText.text = SpannableStringBuilder().apply {
            val marmitonLink = SpannableString(getString(R.string.registration_rgpd_marmiton_link))
            marmitonLink.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    openExternalLink(this@RegistrationActivity, "https://www.cookbook.example/")
                }
            }, 0, marmitonLink.length, 0)

            val cookiesLink = SpannableString(getString(R.string.registration_rgpd_cookies_link))
            cookiesLink.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    DidomiHelper.showPreferences(this@RegistrationActivity)
                }
            }, 0, cookiesLink.length, 0)

            val dataLink = SpannableString(getString(R.string.registration_rgpd_data_link))
            dataLink.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    openExternalLink(
                        this@RegistrationActivity,
                        "https://www.cookbook.example/aide/politique-de-protection-des-donnees-de-cookbook-s3007453.html"
                    )
                }
            }, 0, dataLink.length, 0)

            append(marmitonLink)
            append(getString(R.string.registration_rgpd_part_1))
            append(" ")
            append(cookiesLink)
            append(" ")
            append(getString(R.string.registration_rgpd_part_2))
            append(" ")
            append(dataLink)
        }
        // Without LinkMovementMethod the ClickableSpans in rgpdText would not receive taps.
        binding.rgpdText.movementMethod = LinkMovementMethod.getInstance()

        // On change, we reset everything and check if we could show the success icon
        binding.emailEdit.addTextChangedListener(object : TextWatcher {
            // Typing only toggles the valid end icon; the email error itself is set only when the
            // field loses focus.
            override fun afterTextChanged(text: Editable) {
                updateSubmitButton()
                binding.emailLayout.endIconDrawable =
                    if (isEmailValid()) ContextCompat.getDrawable(this@RegistrationActivity, R.drawable.ic_input_valid)
                    else null
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        })

        // On focus change, we validate the email or set it to null if it valid, to show the success drawable
        binding.emailEdit.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // Gaining focus hides any error so the user can correct it without a stale
                // message.
                binding.emailLayout.error = null
            } else {
                if (isEmailValid()) {
                    binding.emailLayout.error = null
                } else {
                    // A blank field gets the mandatory-field message, while non-blank but
                    // malformed text gets the format message.
                    val error = if (binding.emailEdit.text.isNullOrBlank()) R.string.registration_error_mandatory_field
                    else R.string.registration_error_email_format
                    binding.emailLayout.error = getString(error)
                }
            }
        }

        // Built once up front from the current text, normally empty, so every rule is emphasised
        // before the user types.
        with(binding.passwordLayout) {
            helperText = buildPasswordHelper(binding.passwordEdit.text.toString())
        }
        binding.passwordEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(text: Editable) {
                updateSubmitButton()

                with(binding.passwordLayout) {
                    // On change, we reset everything and check if we could show the success icon
                    helperText = buildPasswordHelper(binding.passwordEdit.text.toString())

                    // An acceptable password swaps the eye icon for a green check; otherwise the
                    // eye icon returns with the neutral tint.
                    if (isPasswordAcceptable()) {
                        endIconDrawable = ContextCompat.getDrawable(this@RegistrationActivity, R.drawable.ic_input_valid)
                        setEndIconTintList(ContextCompat.getColorStateList(this@RegistrationActivity, R.color.green_success))
                    } else {
                        endIconDrawable = ContextCompat.getDrawable(this@RegistrationActivity, R.drawable.ic_eye)
                        setEndIconTintList(ContextCompat.getColorStateList(this@RegistrationActivity, R.color.poivre_3))
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        })

        // On focus change, we mark all errors as visible, if any
        binding.passwordEdit.setOnFocusChangeListener { _, hasFocus ->
            binding.passwordLayout.error = if (hasFocus) null
            else {
                // When leaving the field, the error is the mandatory message if blank, the rule
                // helper if passwordPattern fails, or the contains-username message, here compared
                // in lowercase on both sides. For example, password "Chef2024!" with username
                // "chef" gets that message.
                if (binding.passwordEdit.text.isNullOrBlank()) getString(R.string.registration_error_mandatory_field)
                else if (!passwordPattern.matcher(binding.passwordEdit.text.toString()).matches()) buildPasswordHelper(binding.passwordEdit.text.toString())
                else {
                    if (binding.passwordEdit.text.toString().lowercase().containsText(binding.usernameEdit.text.toString().lowercase())
                    ) getString(R.string.registration_error_password_contains_username)
                    else null
                }
            }

            // Runs on both gaining and losing focus, so a non-matching password is tracked each
            // time focus changes.
            if (!passwordPattern.matcher(binding.passwordEdit.text.toString()).matches()) {
                AnalyticsDispatcher.trackPasswordNotComplex()
            }
        }

        // Checking for username validity after text change (with timer)
        binding.usernameEdit.addTextChangedListener(object : TextWatcher {
            // A null Editable is treated as an empty username, which cancels any pending check
            // without starting one.
            override fun afterTextChanged(text: Editable?) {
                runUsernameCheck(text?.toString() ?: "")
                updateSubmitButton()
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Button for requesting a new username and setting it to the EditText
        binding.suggestionButton.setOnClickListener {
            // The suggestion result is written into usernameEdit, which fires the username watcher
            // and then validates it like typed text.
            AnalyticsDispatcher.trackPseudoGeneration()
            fetchUsernameSuggestion()
        }

        binding.birthDateEdit.setOnClickListener {
            binding.birthDateLayout.error = null

            // The picker opens on the previously chosen date, or on today when none is set yet.
            val date = birthDate ?: LocalDate.now()
            DatePickerDialog(this, {
                birthDate = it
                binding.birthDateEdit.setText(birthDate?.formatLocalDateDate() ?: "")

                when {
                    birthDate == null -> {
                        // Mandatory birth date
                        binding.birthDateLayout.endIconDrawable = null
                        binding.birthDateLayout.error = getString(R.string.registration_error_mandatory_field)
                    }
                    // The null case is handled in the branch above, so the non-null assertion here
                    // cannot fail.
                    birthDate!! > maxBirthDate -> {
                        // Birth date does not respect required min age
                        binding.birthDateLayout.endIconDrawable = null
                        binding.birthDateLayout.error = getString(R.string.registration_birthday_helper)
                    }
                    else -> {
                        // Birth date is valid
                        binding.birthDateLayout.error = null
                        binding.birthDateLayout.helperText = null
                        binding.birthDateLayout.endIconDrawable = ContextCompat.getDrawable(this@RegistrationActivity, R.drawable.ic_input_valid)
                    }
                }

                // Runs after every pick so the button reflects the new date whichever branch
                // applied.
                updateSubmitButton()
            }, date).show()
        }

        // Gender and terms have no per-field error; their changes only recompute the submit
        // button.
        binding.genderGroup.setOnCheckedChangeListener { _, _ -> updateSubmitButton() }
        binding.termsCheckbox.setOnCheckedChangeListener { _, _ -> updateSubmitButton() }

        binding.submitButton.setOnClickListener {
            // Re-checks all conditions at click time, so register runs only when birthDate is
            // non-null and valid, which makes the assertion passed as birthday hold.
            if (updateSubmitButton()) {
                // Maps the checked radio button to a gender.
                val civility = when {
                    binding.maleRadio.isChecked -> ProfileEntity.Gender.MALE
                    binding.femaleRadio.isChecked -> ProfileEntity.Gender.FEMALE
                    else -> null
                }

                accountManager.register(
                    email = binding.emailEdit.text.toString(),
                    password = binding.passwordEdit.text.toString(),
                    username = binding.usernameEdit.text.toString(),
                    newsletter = binding.newsletterCheckbox.isChecked,
                    partners = binding.partnersCheckbox.isChecked,
                    gender = civility,
                    birthday = birthDate!!,
                    onLoading = {
                        if (it) {
                            // INVISIBLE keeps the button's space in the layout while the spinner
                            // is shown in its place.
                            binding.submitButton.visibility = View.INVISIBLE
                            binding.submitProgress.visibility = View.VISIBLE
                        } else {
                            binding.submitButton.visibility = View.VISIBLE
                            binding.submitProgress.visibility = View.GONE
                        }
                    }, onSuccess = {
                        AnalyticsDispatcher.trackProfileUpdate(it.profile)
                        AnalyticsDispatcher.trackAccountRegistration(it)
                        setResult(RESULT_OK, BaseActivity.withProfile(intent, it.profile))
                        finish()
                    }, onError = {
                        Log.e("Fail to create account", it)
                        ErrorDialogs.showErrorDialog(this@RegistrationActivity, it)
                    })
            }
        }

        updateSubmitButton()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The inflated close item is handled in onOptionsItemSelected.
        menuInflater.inflate(R.menu.menu_close, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        // The pending username check and the repository scope are cancelled before the
        // activity's own teardown.
        usernameJob?.cancel()
        accountManager.cancelScope()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menuClose) {
            // The close item behaves like the back button.
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    private fun isBirthDateValid(): Boolean {
        return birthDate != null && birthDate!! <= maxBirthDate
    }

    private fun isEmailValid(): Boolean {
        return binding.emailEdit.text.toString().isValidEmail()
    }

    private fun isGenderSelected(): Boolean {
        return binding.maleRadio.isChecked || binding.femaleRadio.isChecked
    }

    private fun isTermsAccepted(): Boolean {
        return binding.termsCheckbox.isChecked
    }

    private fun updateSubmitButton(): Boolean {
        // The checks short-circuit in this order, so the first failing condition stops evaluation.
        // The result both enables the button and is returned so the submit handler can reuse it.
        val allValid = isEmailValid()
            && isPasswordAcceptable()
            && isUsernameValid()
            && isGenderSelected()
            && isBirthDateValid()
            && isTermsAccepted()

        binding.submitButton.isEnabled = allValid
        return allValid
    }

    private fun runUsernameCheck(username: String) {
        // Cancelling first means only the most recent text is ever checked: typing "a", "ab",
        // "abc" quickly starts three jobs, the first two are cancelled during their delay, and
        // only "abc" is sent.
        usernameJob?.cancel()
        // Resets the indicator so a blank username leaves no stale progress or helper text.
        binding.usernameProgress.visibility = View.GONE
        binding.usernameLayout.helperText = null

        if (!username.isBlank()) {
            // The indicator is shown immediately, not after the delay, so isUsernameValid stays
            // false throughout the debounce window.
            binding.usernameProgress.visibility = View.VISIBLE
            // Debounce: wait before checking the username availability
            usernameJob = CoroutineScope(Dispatchers.Main).launch {
                delay(600L)
                // The launched coroutine's scope is passed to runInScope, so the check is tied to
                // the job that usernameJob can cancel.
                accountManager.runInScope(this) {
                    accountManager.checkUsernameAvailability(
                        username = username,
                        onLoading = {
                            if (it) {
                                // Only the start of loading is handled here; the success and error
                                // callbacks below hide the progress and clear the helper.
                                binding.usernameLayout.endIconDrawable = null
                                binding.usernameProgress.visibility = View.VISIBLE
                                binding.usernameLayout.helperText = getString(R.string.registration_checking_username)
                            }
                        },
                        onSuccess = {
                            binding.usernameProgress.visibility = View.GONE
                            binding.usernameLayout.helperText = null
                            when (it.availability) {
                                UsernameAvailabilityEntity.Availability.AVAILABLE -> {
                                    binding.usernameLayout.error = null
                                    binding.usernameLayout.endIconDrawable =
                                        ContextCompat.getDrawable(this@RegistrationActivity, R.drawable.ic_input_valid)
                                }
                                UsernameAvailabilityEntity.Availability.INVALID -> {
                                    binding.usernameLayout.endIconDrawable = null
                                    // A message from the result takes precedence over the default
                                    // invalid text; the same applies to the already-used text
                                    // below.
                                    binding.usernameLayout.error = it.message ?: getString(R.string.registration_username_invalid)
                                }
                                UsernameAvailabilityEntity.Availability.ALREADY_USED -> {
                                    binding.usernameLayout.endIconDrawable = null
                                    binding.usernameLayout.error = it.message ?: getString(R.string.registration_username_unavailable)
                                    // Only the already-used outcome is sent to analytics.
                                    AnalyticsDispatcher.trackPseudoUnavailable()
                                }
                                else -> Unit // Nothing to show
                            }
                            updateSubmitButton()
                        },
                        onError = {
                            Log.e("Fail to check for username availability", it)
                            binding.usernameProgress.visibility = View.GONE
                            binding.usernameLayout.helperText = null
                            binding.usernameLayout.endIconDrawable = null
                            ErrorDialogs.showErrorToast(this@RegistrationActivity, it)
                            updateSubmitButton()
                        }
                    )
                }
            }
        }
    }

    private fun fetchUsernameSuggestion() {
        // Cancels a pending availability check or earlier suggestion before requesting a new
        // suggestion, and the returned job replaces it in usernameJob.
        usernameJob?.cancel()
        binding.usernameProgress.visibility = View.GONE
        binding.usernameLayout.helperText = null
        usernameJob = accountManager.fetchUsernameSuggestion(
            onLoading = {
                if (it) {
                    binding.usernameProgress.visibility = View.VISIBLE
                    // The suggestion button is hidden during the request so it cannot be tapped
                    // again; both the success and error callbacks restore it.
                    binding.suggestionButton.visibility = View.INVISIBLE
                    binding.usernameLayout.helperText = getString(R.string.registration_generating_username)
                }
            },
            onSuccess = {
                binding.usernameProgress.visibility = View.GONE
                binding.suggestionButton.visibility = View.VISIBLE
                binding.usernameEdit.setText(it)
                updateSubmitButton()
            },
            onError = {
                Log.e("Fail to get username suggestion", it)
                binding.usernameProgress.visibility = View.GONE
                binding.suggestionButton.visibility = View.VISIBLE
                ErrorDialogs.showErrorToast(this@RegistrationActivity, it)
                updateSubmitButton()
            }
        )
    }

    override fun isNavigationAllowed(): Boolean {
        return busy
    }

    private var busy = false

    companion object {
        /**
         * Builds an explicit intent for this activity with no extras.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, RegistrationActivity::class.java)
        }

        /**
         * Delegates to createIntent, so both factory functions return the same intent.
         */
        fun newIntent(context: Context) = createIntent(context)
    }
}
