package com.calvifen.marmiton.androidApp.ui.recipe

import io.didomi.sdk.Log
import app.ui.ErrorDialogs

/**
 * Handles errors when reporting review feedback.
 *
 * Logs errors and shows them to the user.
 */
class ReviewReportErrorHandler(
    private val activity: RecipeActivity
) : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
        // Logging runs first, so the error is recorded even if showing the dialog throws.
        Log.e("Fail to report review", error)
        ErrorDialogs.showErrorDialog(
            context = activity,
            cause = error
        )
    }
}
