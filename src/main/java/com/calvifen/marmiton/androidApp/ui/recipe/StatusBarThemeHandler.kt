/*
 * Switches the recipe screen's toolbar and status bar between a loaded and a not-loaded look. With
 * true, the toolbar shows the recipe name and the status bar turns primary dark with light icons;
 * with false, the toolbar is hidden without a title and the bar turns white with dark icons. The
 * icon change is posted to the main looper, so it runs after the other updates.
 */
package com.calvifen.marmiton.androidApp.ui.recipe

import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.calvifen.marmiton.activities.R
import extensions.changeStatusBarColor
import app.binding.RecipeActivityBinding

/**
 * Handles toolbar and status bar theme changes.
 *
 * Updates the toolbar visibility and title, the status bar color and the status bar icon appearance.
 */
class StatusBarThemeHandler(
    private val binding: RecipeActivityBinding,
    private val activity: RecipeActivity
) : (Boolean) -> Unit {

    override fun invoke(recipeLoaded: Boolean) {
        applyStatusBarTheme(recipeLoaded)
    }

    private fun applyStatusBarTheme(recipeLoaded: Boolean) {
        // INVISIBLE keeps the toolbar's space in the layout, unlike GONE.
        binding.toolbar.visibility = if (recipeLoaded) View.VISIBLE else View.INVISIBLE
        binding.collapsingToolbarLayout.title = if (recipeLoaded) activity.recipeName else ""

        activity.changeStatusBarColor(
            ContextCompat.getColor(
                activity, if (recipeLoaded) R.color.colorPrimaryDark else R.color.white
            )
        )

        Handler(Looper.getMainLooper()).post {
            updateStatusBarAppearance(activity, recipeLoaded)
        }
    }

    private fun updateStatusBarAppearance(activity: RecipeActivity, recipeLoaded: Boolean) {

        WindowInsetsControllerCompat(
            activity.window,
            activity.binding.root
        ).isAppearanceLightStatusBars = !recipeLoaded
    }
}
