/*
 * Turns failures into user-facing messages, shown either as an alert dialog or as a long toast,
 * and logs the user out and reopens onboarding when the failure means the session is gone. Both
 * entry points pick their text the same way: the raw exception message in debug mode, otherwise a
 * localized string chosen from the exception's error code or network error kind, then the caller's
 * default, then a generic error. The dialog checks for the auth redirect only when it is
 * dismissed, and runs the caller's callback only if no redirect happened. The toast checks right
 * after it is shown.
 */
package app.ui

import unnamed.addNewTaskFlags
import android.content.Context
import android.content.DialogInterface
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.core.PresenterLocator
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.androidApp.MarmitonApplication
import com.calvifen.marmiton.androidApp.ui.onboarding.OnboardingActivity
import com.calvifen.marmiton.shared.core.rest.exception.KnownRestException
import com.calvifen.marmiton.shared.core.rest.exception.UnKnownRestException
import network.NetworkErrorKind
import tracking.AnalyticsDispatcher

internal object ErrorDialogs {

    fun showErrorDialog(
        context: Context,
        cause: Throwable?,
        defaultMessage: String? = null,
        onDismissed: (() -> Unit)? = null
    ) {
        AlertDialog.Builder(context)
            .setTitle(R.string.error_title)
            .setMessage(
                when {
                    // In debug mode the raw exception message is shown as is, so a null cause or
                    // an exception without a message gives a dialog with a title and no body.
                    MarmitonApplication.instance.isDebugMode -> {
                        cause?.message
                    }
                    else -> {
                        // For example, a KnownRestException with WRONG_CREDENTIALS shows its
                        // mapped string. A plain IllegalStateException maps to null, so
                        // defaultMessage is used, or the generic error string if that is null too.
                        cause?.let { context.getErrorMessage(it) } ?: defaultMessage
                        ?: context.getString(R.string.error_default)
                    }
                }
            )
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener {
                onDialogDismissed(context, cause, onDismissed, it)
            }
            .create()
            .show()
    }

    fun showErrorToast(context: Context, cause: Throwable?, defaultMessage: String? = null) {
        Toast.makeText(
            context,
            when {
                MarmitonApplication.instance.isDebugMode -> {
                    cause?.message
                }
                else -> {
                    cause?.let { context.getErrorMessage(it) } ?: defaultMessage
                    ?: context.getString(R.string.error_default)
                }
            },
            Toast.LENGTH_LONG
        ).show()
        // The redirect runs right after the toast is queued, without waiting for it to disappear,
        // and its result is ignored.
        redirectOnAuthError(context, cause)
    }

    /**
     * Calls onDismissed only when redirectOnAuthError returned false; after a logout redirect the
     * callback is skipped.
     */
    private fun onDialogDismissed(
        context: Context,
        cause: Throwable?,
        onDismissed: (() -> Unit)?,
        dialogInterface: DialogInterface
    ) {
        val redirectOnAuthError = redirectOnAuthError(context, cause)
        if (!redirectOnAuthError) {
            onDismissed?.invoke()
        }
    }

    // Sends the user back to onboarding when disconnected or when the token is no longer valid.
    private fun redirectOnAuthError(
        context: Context,
        cause: Throwable?
    ): Boolean {
        // A redirect happens for an UnKnownRestException of kind DISCONNECTED, or for a
        // KnownRestException with one of the five token codes. Any other cause, including null,
        // makes both casts yield null, and the method returns false.
        val type = (cause as? UnKnownRestException)?.type
        if (type != NetworkErrorKind.DISCONNECTED) {
            val errorCode = (cause as? KnownRestException)?.errorCode
            if (errorCode != KnownRestException.KnownErrorCode.TOKEN_INVALID
                && errorCode != KnownRestException.KnownErrorCode.INVALID_TOKEN
                && errorCode != KnownRestException.KnownErrorCode.TOKEN_EXPIRED
                && errorCode != KnownRestException.KnownErrorCode.EXPIRED_TOKEN
                && errorCode != KnownRestException.KnownErrorCode.TOKEN_NOT_FOUND
            ) {
                return false
            }
        }

        // The order is: analytics receives a null profile, the account presenter logs out, then
        // onboarding is started. Returning true tells the dialog path to skip onDismissed.
        AnalyticsDispatcher.trackProfileUpdate(null)
        PresenterLocator.accountPresenter.logout()
        context.startActivity(OnboardingActivity.newIntent(context).addNewTaskFlags())

        return true
    }

    /**
     * Returns null for a KnownRestException code not listed below and for any other exception
     * type, which lets callers fall back to defaultMessage. All five token codes share the
     * token-invalid string.
     */
    private fun Context.getErrorMessage(cause: Throwable): String? {
        if (cause is KnownRestException) {
            return when (cause.errorCode) {
                KnownRestException.KnownErrorCode.INVALID_PARAMETER -> getString(R.string.error_invalid_parameter)
                KnownRestException.KnownErrorCode.INTERNAL_ERROR -> getString(R.string.error_internal_error)
                KnownRestException.KnownErrorCode.TOKEN_INVALID -> getString(R.string.error_token_invalid)
                KnownRestException.KnownErrorCode.INVALID_TOKEN -> getString(R.string.error_token_invalid)
                KnownRestException.KnownErrorCode.TOKEN_EXPIRED -> getString(R.string.error_token_invalid)
                KnownRestException.KnownErrorCode.EXPIRED_TOKEN -> getString(R.string.error_token_invalid)
                KnownRestException.KnownErrorCode.TOKEN_NOT_FOUND -> getString(R.string.error_token_invalid)
                KnownRestException.KnownErrorCode.INVALID_PAGINATION -> getString(R.string.error_invalid_pagination)
                KnownRestException.KnownErrorCode.WRONG_CREDENTIALS -> getString(R.string.error_wrong_credentials)
                KnownRestException.KnownErrorCode.ACCOUNT_DEACTIVATED -> getString(R.string.error_account_deactivated)
                KnownRestException.KnownErrorCode.INVALID_EMAIL -> getString(R.string.error_invalid_email)
                KnownRestException.KnownErrorCode.INVALID_USERNAME -> getString(R.string.error_invalid_username)
                KnownRestException.KnownErrorCode.PASSWORD_TOO_WEAK -> getString(R.string.error_password_too_weak)
                KnownRestException.KnownErrorCode.USERNAME_ALREADY_USED -> getString(R.string.error_username_already_used)
                KnownRestException.KnownErrorCode.BOOK_CATEGORY_NOT_FOUND -> getString(R.string.error_book_category_not_found)
                KnownRestException.KnownErrorCode.EMAIL_ALREADY_USED -> getString(R.string.error_email_already_used)
                KnownRestException.KnownErrorCode.RECIPE_NOT_FOUND -> getString(R.string.error_recipe_not_found)
                KnownRestException.KnownErrorCode.SELECTION_NOT_FOUND -> getString(R.string.error_selection_not_found)
                KnownRestException.KnownErrorCode.AUTHOR_NOT_FOUND -> getString(R.string.error_author_not_found)
                KnownRestException.KnownErrorCode.PICTURE_NOT_FOUND -> getString(R.string.error_picture_not_found)
                KnownRestException.KnownErrorCode.PICTURE_NOT_REPORTABLE -> getString(R.string.error_picture_not_reportable)
                KnownRestException.KnownErrorCode.RECIPE_ALREADY_REVIEWED -> getString(R.string.error_recipe_already_reviewed)
                KnownRestException.KnownErrorCode.REVIEW_ALREADY_LIKED -> getString(R.string.error_review_already_liked)
                KnownRestException.KnownErrorCode.REVIEW_NOT_FOUND -> getString(R.string.error_review_not_found)
                KnownRestException.KnownErrorCode.INGREDIENT_NOT_IN_SHOPPPING_LIST -> getString(R.string.error_ingredient_not_in_shoppping_list)
                KnownRestException.KnownErrorCode.INGREDIENT_NOT_FOUND -> getString(R.string.error_ingredient_not_found)
                KnownRestException.KnownErrorCode.PASSWORD_NOT_SECURE -> getString(R.string.error_password_not_secure)
                KnownRestException.KnownErrorCode.UNKNOWN -> getString(R.string.error_unknown)
                else -> null
            }
        } else if (cause is UnKnownRestException) {
            // This when has no else branch, so adding a NetworkErrorKind value breaks compilation
            // until that value gets a message.
            return when (cause.type) {
                NetworkErrorKind.NETWORK -> getString(R.string.error_unknown_network)
                NetworkErrorKind.SERVER -> getString(R.string.error_unknown_server)
                NetworkErrorKind.TIMEOUT -> getString(R.string.error_unknown_timeout)
                NetworkErrorKind.UNCAUGHT -> getString(R.string.error_unknown_uncaught)
                NetworkErrorKind.DISCONNECTED -> getString(R.string.error_unknown_disconnected)
            }
        }
        return null
    }

}
