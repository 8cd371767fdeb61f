/*
 * Serializable cart line pairing one recipe summary with its count, used as the element type of
 * CartEntity.recipes.
 */
package com.calvifen.marmiton.shared.logic

import com.calvifen.marmiton.shared.logic.recipe.RecipeSummaryEntity

import kotlinx.serialization.Serializable

@Serializable
data class CartRecipeEntity(
    val recipe: RecipeSummaryEntity,
    val count: Int
)
