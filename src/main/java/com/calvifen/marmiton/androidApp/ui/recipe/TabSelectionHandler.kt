package com.calvifen.marmiton.androidApp.ui.recipe

import com.calvifen.marmiton.androidApp.component.TabsComponent.TabSide
import com.calvifen.marmiton.shared.logic.recipe.RecipeEntity
import tracking.AnalyticsDispatcher
import tracking.Screen

/**
 * Handles tab selection for analytics tracking.
 *
 * Tracks ingredients when the start tab is selected and utensils when the end tab is selected.
 */
class TabSelectionHandler(
    private val recipe: RecipeEntity
) : (TabSide) -> Unit {

    /**
     * The recipe is fixed at construction, so a reloaded recipe needs a new handler.
     */
    override fun invoke(side: TabSide) {
        when (side) {
            TabSide.START -> {
                // Flattens every ingredient group into one set, so equal ingredients listed in
                // several groups are tracked once.
                AnalyticsDispatcher.trackIngredients(
                    recipe.ingredients.map { it.ingredients }.flatten().map { it.ingredient }.distinct()
                )
            }
            TabSide.END -> {
                AnalyticsDispatcher.trackUtensils(
                    recipe.utensils,
                    Screen.RECIPE
                )
            }
            else -> {
                // No-op
            }
        }
    }
}
