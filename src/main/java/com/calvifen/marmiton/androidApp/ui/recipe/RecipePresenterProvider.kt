/*
 * Supplies the recipe view model on each call by reading PresenterLocator.recipePresenter.
 */
package com.calvifen.marmiton.androidApp.ui.recipe

import app.core.PresenterLocator
import app.recipe.RecipeViewModel

object RecipePresenterProvider : () -> RecipeViewModel {

    override fun invoke(): RecipeViewModel {
        return PresenterLocator.recipePresenter
    }
}
