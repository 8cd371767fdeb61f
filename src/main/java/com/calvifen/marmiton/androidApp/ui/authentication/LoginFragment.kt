/*
 * A login form that enables submit only when both email and password hold non-blank text. On
 * submit it sends them to the profile store, saves the returned profile locally and passes it to
 * the host activity when that activity implements AuthListener. Errors are logged and shown, and a
 * password-not-secure error gets an action that opens the email app. The register prompt is shown
 * only inside the onboarding login activity, where it restarts onboarding and finishes the current
 * activity.
 */
package com.calvifen.marmiton.androidApp.ui.authentication

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import session.ProfileLocalStore
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.androidApp.ui.onboarding.OnBoardingActivity
import com.calvifen.marmiton.androidApp.ui.onboarding.OnBoardingLoginActivity
import com.calvifen.marmiton.shared.core.rest.exception.KnownRestException
import databinding.FragmentLoginBinding
import base.BaseFragment
import auth.AuthListener
import logging.ErrorLogger
import browser.UrlOpener
import store.ProfileStore
import errors.ErrorReporter
import provider.ProfileServiceProvider

class LoginFragment : BaseFragment() {

    private lateinit var binding: FragmentLoginBinding

    /**
     * The store is created lazily on first use; authService returns this same instance, and
     * onDestroy disposes it.
     */
    private val service: ProfileStore by lazy { ProfileServiceProvider.provideProfileStore() }

    private val authService: ProfileStore
        get() = service

    /**
     * The result is returned so onSubmitClicked can reuse the check; whitespace-only text counts
     * as empty, so an email of "  " keeps the button disabled.
     */
    private fun updateSubmitButton(): Boolean {
        val enabled = binding.email.text.isNullOrBlank().not() && binding.password.text.isNullOrBlank().not()
        binding.submitButton.isEnabled = enabled
        return enabled
    }

    private fun onSubmitClicked(binding: FragmentLoginBinding, view: View) {
        // The fields are checked again at click time, so an empty form never reaches the store.
        if (!updateSubmitButton()) {
            return
        }
        // When loading is true, the button becomes INVISIBLE, which keeps its layout space, and
        // the spinner is shown; when it is false, the spinner goes GONE. On success the profile is
        // saved and persisted even when it is null, but it is only forwarded if it is non-null and
        // the activity implements AuthListener.
        authService.login(
            email = binding.email.text.toString(),
            password = binding.password.text.toString(),
            onLoading = { loading ->
                binding.submitButton.visibility = if (loading) View.INVISIBLE else View.VISIBLE
                binding.progress.visibility = if (loading) View.VISIBLE else View.GONE
            },
            onSuccess = { result ->
                ProfileLocalStore.profile = result.profile
                ProfileLocalStore.persist()
                result.profile?.let { profile ->
                    (requireActivity() as? AuthListener)?.onAuthenticated(profile)
                }
            },
            onError = { error ->
                ErrorLogger.error("Fail to connect to server", error)
                ErrorReporter.showError(
                    requireContext(),
                    error,
                    getString(R.string.onboarding_error_login_unknown),
                    action = (error as? KnownRestException)?.errorCode?.let {
                        // Only PASSWORD_NOT_SECURE gets an action; any other code, or an error
                        // that is not a KnownRestException, passes null along with the generic
                        // login message.
                        if (it == KnownRestException.ErrorCode.PASSWORD_NOT_SECURE) EmailAppLauncher(this) else null
                    },
                )
            },
        )
    }

    /**
     * open email app.
     */
    private class EmailAppLauncher(private val fragment: LoginFragment) : () -> Unit {
        /**
         * This asks for the main activity of an app in CATEGORY_APP_EMAIL; if no such app exists,
         * the ActivityNotFoundException is logged and nothing else happens.
         */
        override fun invoke() {
            try {
                val intent = Intent(Intent.ACTION_MAIN).apply {
                    addCategory(Intent.CATEGORY_APP_EMAIL)
                }
                fragment.startActivity(intent)
            } catch (throwable: ActivityNotFoundException) {
                ErrorLogger.error("No activity found for email", throwable)
            }
        }
    }

    private fun onForgotPasswordClicked(view: View) {
        // The password-reset page is opened through UrlOpener using the fragment's context.
        UrlOpener.open(requireContext(), "https://www.recipes.example/reloaded/users/forgotten-password")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Right after inflating, updateSubmitButton runs so the button starts disabled while the
        // fields are empty.
        binding = FragmentLoginBinding.inflate(layoutInflater)
        updateSubmitButton()
        val activity = requireActivity()
        // display inscription prompt only if the user is onboarding
        binding.registerPrompt.visibility = if (activity is OnBoardingLoginActivity) View.VISIBLE else View.GONE
        // Tapping the link starts onboarding and finishes the host activity, so the login screen
        // does not stay underneath.
        val spannable = object : ClickableSpan() {
            override fun onClick(view: View) {
                val context = requireContext()
                startActivity(
                    OnBoardingActivity.createIntent(context),
                )
                requireActivity().finish()
            }
        }
        // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        binding.registerPrompt.movementMethod = LinkMovementMethod.getInstance()
        // This builds the no-account text, a space, then the register text; the underline, click
        // and color spans cover 0 to length of the register piece only.
        binding.registerPrompt.text = SpannableStringBuilder().apply {
            listOf(
                getString(R.string.onboarding_no_account),
                " ",
                SpannableString(getString(R.string.onboarding_register)).apply {
                    setSpan(UnderlineSpan(), 0, length, 0)
                    setSpan(spannable, 0, length, 0)
                    setSpan(
                        ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.corail_1)),
                        0, length, 0
                    )
                },
            ).forEach { append(it) }
        }
        // One watcher is shared by both fields, so an edit to either one checks the button state
        // again.
        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable) {
                updateSubmitButton()
            }

        }
        binding.email.addTextChangedListener(textWatcher)
        binding.password.addTextChangedListener(textWatcher)
        binding.submitButton.setOnClickListener {
            onSubmitClicked(binding, it)
        }
        binding.forgotPassword.setOnClickListener {
            onForgotPasswordClicked(it)
        }
        return binding.root
    }

    override fun onDestroy() {
        // The store is disposed before super.onDestroy, when the fragment itself is destroyed, not
        // when its view is.
        authService.dispose()
        super.onDestroy()
    }

}
