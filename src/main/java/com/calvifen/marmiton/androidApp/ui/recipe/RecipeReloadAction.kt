package com.calvifen.marmiton.androidApp.ui.recipe

/**
 * Reloads the recipe.
 */
class RecipeReloadAction(
    private val activity: RecipeActivity
) : () -> Unit {

    override fun invoke() {
        // Always calls recipeAccessor with reload = true; the caller passes nothing in.
        activity.recipeAccessor(reload = true)
    }
}
