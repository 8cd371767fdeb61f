/*
 * Serializable REST shape for an ingredient with an optional amount and unit; toEntity turns it
 * into the domain entity and leaves the ingredient's conversion to its own DTO.
 */
package com.calvifen.marmiton.shared.core.rest.dto

import com.calvifen.marmiton.shared.logic.ingredient.IngredientQuantityEntity
import com.calvifen.marmiton.shared.logic.resources.PluralStringEntity
import kotlinx.serialization.Serializable

@Serializable
data class IngredientQuantityDTO(
    val ingredient: IngredientDTO,
    val quantity: Float? = null,
    val unit: UnitDTO? = null,
) {
    fun toEntity(): IngredientQuantityEntity {
        // A null unit gives null for both unit and shortUnit; otherwise its name and shortName are
        // each converted on their own.
        return IngredientQuantityEntity(
            ingredient = ingredient.toEntity(),
            quantity = quantity,
            unit = unit?.name?.toEntity(),
            shortUnit = unit?.shortName?.toEntity(),
        )
    }
}
