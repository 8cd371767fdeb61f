/*
 * Carries one serializable recipe step and converts it to the domain step entity.
 */
package com.calvifen.marmiton.shared.core.rest.dto

import com.calvifen.marmiton.shared.logic.recipe.RecipeStepEntity
import kotlinx.serialization.Serializable

@Serializable
data class RecipeStepDTO(
    val id: String,
    val text: String,
    val picture: PictureDTO? = null,
    val duration: Int? = null,
    val ingredients: List<IngredientQuantityDTO> = emptyList(),
) {
    /**
     * Ingredient order is kept by map; a missing ingredients field decodes as an empty list,
     * giving no step ingredients.
     */
    fun toEntity(): RecipeStepEntity = RecipeStepEntity(
        id = id,
        text = text,
        stepIngredients = ingredients.map { it.toEntity() },
        picture = picture?.toEntity(),
        duration = duration,
    )

}
