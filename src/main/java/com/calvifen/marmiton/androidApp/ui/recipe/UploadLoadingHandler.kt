package com.calvifen.marmiton.androidApp.ui.recipe

import com.calvifen.marmiton.activities.R

/**
 * Handles loading state for picture upload.
 *
 * Manages showing/hiding the upload loading dialog.
 */
class UploadLoadingHandler(
    private val activity: RecipeActivity
) : (Boolean) -> Unit {

    override fun invoke(isLoading: Boolean) {
        handleLoading(isLoading)
    }

    /**
     * Unlike LoadingHandler, this shows an upload message; false closes it with the same
     * dismissDialog.
     */
    private fun handleLoading(isLoading: Boolean) {
        if (isLoading) {
            activity.showLoading(activity.getString(R.string.recipe_upload_loading))
        } else {
            activity.dismissDialog()
        }
    }
}
