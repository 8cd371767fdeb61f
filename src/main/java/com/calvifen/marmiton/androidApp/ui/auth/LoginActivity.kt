/*
 * Shows an email and password sign-in screen, keeps the login button enabled only while both
 * fields hold non-blank text, and hands the credentials to the account presenter when the button
 * is tapped. The presenter answers through three callbacks: loading swaps the button for a
 * progress bar, success records analytics and finishes with RESULT_OK and the profile, and error
 * shows a dialog. The click handlers live in the companion object and take the activity as a
 * parameter, so they read its binding and presenter from outside. Registration is started with one
 * handler per result code, and this screen finishes whichever way it returns.
 */
package com.calvifen.marmiton.androidApp.ui.auth

import account.AccountPresenter
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import v.ToolbarActivity
import app.binding.LoginActivityBinding
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.androidApp.ui.BaseActivity
import com.calvifen.marmiton.shared.core.rest.exception.KnownRestException
import app.core.PresenterLocator
import io.didomi.sdk.Log
import tracking.AnalyticsDispatcher
import tracking.Screen
import app.ui.ErrorDialogs
import app.ui.ExternalLinkOpener

class LoginActivity : ToolbarActivity() {
    /**
     * Resolved on first access, which may be the cancelScope call in onDestroy if the user never
     * tapped login.
     */
    private val presenter: AccountPresenter by lazy {
        PresenterLocator.getAccountPresenter()
    }

    /**
     * Assigned in onCreate; any read before that throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: LoginActivityBinding

    private var loginInProgress = false

    override fun isNavigationAllowed(): Boolean {
        return loginInProgress
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = LoginActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Blanks the activity title.
        title = ""

        AnalyticsDispatcher.trackLoginScreenView()

        // Both watchers read isFormFilled only for its side effect on the button and discard the
        // result; since they fire only on edits, the button keeps its layout state until the first
        // keystroke.
        binding.emailInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                isFormFilled
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, count: Int, before: Int) {}
        })
        binding.passwordInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                isFormFilled
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, count: Int, before: Int) {}
        })
        // Inside onCreate, `this` is the activity, which the companion handlers need because they
        // are not members.
        binding.forgotPasswordText.setOnClickListener { onForgotPasswordClick(this, it) }
        binding.noAccountText.setOnClickListener { onRegisterClick(this, it) }
        binding.loginButton.setOnClickListener { onLoginClick(this, it) }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_close, menu)
        return super.onCreateOptionsMenu(menu)

    }

    override fun onDestroy() {
        // Cancels the presenter's scope before the activity is torn down.
        presenter.cancelScope()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The close item behaves exactly like a back press.
            R.id.menuClose -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun getScreen(): Screen = Screen.LOGIN

    // Enables the login button only when both fields are filled
    private val isFormFilled: Boolean
        get() {
            val isEmailFilled = !binding.emailInput.text.isNullOrBlank()
            val isFormFilled = isEmailFilled && !binding.passwordInput.text.isNullOrBlank()
            binding.loginButton.isEnabled = isFormFilled
            return isFormFilled
        }

    companion object {
        fun newIntent(context: Context) = Intent(context, LoginActivity::class.java)
        /**
         * Only forwards to newIntent.
         */
        fun createIntent(context: Context) = newIntent(context)

        private fun onForgotPasswordClick(activity: LoginActivity, view: View) {
            // Opens the forgot-password page outside the app, then records the event.
            ExternalLinkOpener.open(activity, "https://www.recipe-site.example/reloaded/users/forgotten-password")
            AnalyticsDispatcher.trackPasswordForgot()
        }

        private fun onRegisterClick(activity: LoginActivity, view: View) {
            // On RESULT_OK the login screen reports success upward before finishing; on
            // RESULT_CANCELED it finishes without setResult, so its caller receives the default
            // RESULT_CANCELED.
            activity.startWithHandlers(RegistrationActivity.newIntent(activity), "LoginActivity.REQUEST_CODE_REGISTER", mapOf(
                Activity.RESULT_OK to { _: Intent? ->
                    activity.setResult(Activity.RESULT_OK)
                    activity.finish()
                },
                Activity.RESULT_CANCELED to { _: Intent? -> activity.finish() }
            ))
        }

        private fun onLoginClick(activity: LoginActivity, view: View) {
            // Checks the fields again, which also refreshes the button, so a tap with a blank
            // field starts nothing.
            if (activity.isFormFilled) {
                // onLoading(true) makes the button invisible while keeping its space and shows the
                // progress bar, and onLoading(false) reverses this. On success the profile is
                // attached to this activity's own intent, and that intent is returned as the
                // result.
                activity.presenter.login(
                    usernameOrEmail = activity.binding.emailInput.text.toString(),
                    password = activity.binding.passwordInput.text.toString(),
                    onLoading = {
                        activity.binding.loginButton.isInvisible = it
                        activity.binding.progressBar.isVisible = it
                    },
                    onSuccess = { account ->
                        AnalyticsDispatcher.trackProfileUpdate(account.profile)
                        AnalyticsDispatcher.trackLoginAction()
                        activity.setResult(Activity.RESULT_OK, BaseActivity.withProfile(activity.intent, account.profile))
                        activity.finish()
                    },
                    onError = { throwable: Throwable ->
                        Log.e("Fail to connect to server", throwable)
                        val default = activity.getString(R.string.onboarding_error_login_unknown)
                        val exception = throwable as? KnownRestException
                        // Lets the user open a mail app from the error dialog
                        val emailIntent = if (exception?.errorCode == KnownRestException.KnownErrorCode.PASSWORD_NOT_SECURE) {
                            {
                                // Only for a PASSWORD_NOT_SECURE error does the dialog get an
                                // action, which opens the device's default mail app. If no such
                                // app exists, the error is logged instead of crashing.
                                try {
                                    val intent = Intent(Intent.ACTION_MAIN)
                                    intent.addCategory(Intent.CATEGORY_APP_EMAIL)
                                    activity.startActivity(intent)
                                } catch (e: ActivityNotFoundException) {
                                    Log.e("No activity found for email", e)
                                }

                            }
                        } else {
                            // Any other error gets no action. A throwable that is not a
                            // KnownRestException casts to null, so its error code never matches,
                            // and the dialog can fall back to the generic login message.
                            null
                        }
                        ErrorDialogs.showErrorDialog(activity, throwable, default, emailIntent)
                        if (exception?.errorCode == KnownRestException.KnownErrorCode.PASSWORD_NOT_SECURE) AnalyticsDispatcher.trackPasswordUpdate()
                    })
            }
        }

    }

}
