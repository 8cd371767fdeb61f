package com.calvifen.marmiton.androidApp.ui.recipe

/**
 * Handles loading state for the recipe screen.
 *
 * Manages showing/hiding loading indicators based on loading state changes.
 */
class LoadingHandler(
    private val activity: RecipeActivity
) : (Boolean) -> Unit {

    override fun invoke(isLoading: Boolean) {
        handleLoading(isLoading)
    }

    /**
     * True shows the loading indicator; false calls dismissDialog, so one callback both opens and
     * closes it.
     */
    private fun handleLoading(isLoading: Boolean) {
        if (isLoading) {
            activity.showLoading()
        } else {
            activity.dismissDialog()
        }
    }
}
