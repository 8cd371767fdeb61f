package com.calvifen.marmiton.androidApp.ui.recipe

import com.calvifen.marmiton.activities.R
import io.didomi.sdk.Log
import app.ui.ErrorDialogs

/**
 * Handles picture upload errors.
 *
 * Logs the error and shows it to the user.
 */
class UploadErrorHandler(
    private val activity: RecipeActivity
) : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
        Log.e("Fail to upload picture", error)
        // Adds an upload-specific message; the review report handler passes only the activity and
        // throwable.
        ErrorDialogs.showErrorDialog(activity, error, activity.getString(R.string.recipe_upload_error))
    }
}
