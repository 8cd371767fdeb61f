/*
 * Holds one recipe step: its text, quantified ingredients, optional picture and optional duration,
 * for both kotlinx and Java serialization.
 */
package com.calvifen.marmiton.shared.logic.recipe

import com.calvifen.marmiton.shared.logic.ingredient.IngredientQuantityEntity
import com.calvifen.marmiton.shared.logic.resources.PictureEntity
import kotlinx.serialization.Serializable

@Serializable
data class RecipeStepEntity(
    val id: String,
    val text: String,
    val stepIngredients: List<IngredientQuantityEntity>,
    val picture: PictureEntity?,
    val duration: Int?
) : java.io.Serializable {
    // The names the step screens read.
    val stepId: String get() = id
    /**
     * Like stepId, this is a getter without a backing field, so neither serializer writes it.
     */
    val stepText: String get() = text
}
