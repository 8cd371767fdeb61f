package com.calvifen.marmiton.androidApp.ui.recipe

/**
 * Reloads the recipe.
 */
class RecipeReloadAction(
    private val activity: RecipeActivity
) : () -> Unit {

    override fun invoke() {
        // Always calls loadRecipe with refresh = true; the caller passes nothing in.
        activity.loadRecipe(refresh = true)
    }
}
