/*
 * Decodes a recipe's ingredient list, each entry wrapping one optional FMIngredientDTO under an
 * ingredient key.
 */
package com.calvifen.marmiton.shared.core.rest.dto

import kotlinx.serialization.Serializable

@Serializable
data class FMRecipeDTO(
    val ingredients: List<FMRecipeIngredient>? = null
) {
    @Serializable
    data class FMRecipeIngredient(
        val ingredient: FMIngredientDTO? = null
    )
}
