/*
 * Shows a long success toast after a picture upload; the uploaded picture itself is not read.
 */
package com.calvifen.marmiton.androidApp.ui.recipe

import android.widget.Toast
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.shared.logic.resources.PictureEntity

/**
 * Handles successful picture upload.
 *
 * Shows success toast to user.
 */
class UploadSuccessHandler(
    private val activity: RecipeActivity
) : (PictureEntity) -> Unit {

    override fun invoke(picture: PictureEntity) {
        onUploaded(picture)
    }

    /**
     * The picture parameter is unused; the message comes from a string resource.
     */
    private fun onUploaded(picture: PictureEntity) {
        Toast.makeText(activity, R.string.recipe_upload_success, Toast.LENGTH_LONG).show()
    }
}
