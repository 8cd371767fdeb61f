package com.calvifen.marmiton.androidApp.ui.recipe

import com.calvifen.marmiton.shared.logic.recipe.RecipeEntity

/**
 * Reference to RecipeActivity.openSlideShow.
 *
 * Shows the recipe pictures at the selected position.
 */
class SliderPictureHandler(
    private val receiver: RecipeActivity
) : (RecipeEntity, Int) -> Unit {

    /**
     * The position is forwarded unchecked, so callers must pass one valid for the recipe's
     * pictures.
     */
    override fun invoke(recipe: RecipeEntity, position: Int) {
        receiver.openSlideShow(recipe, position)
    }
}
