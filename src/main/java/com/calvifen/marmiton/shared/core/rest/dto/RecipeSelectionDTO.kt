/*
 * Serializable recipe selection summary, converted to a RecipeSelectionEntity.
 */
package com.calvifen.marmiton.shared.core.rest.dto

import com.calvifen.marmiton.shared.logic.recipe.RecipeSelectionEntity
import kotlinx.serialization.Serializable

@Serializable
data class RecipeSelectionDTO(
    val id: String,
    val name: String,
    val recipesCount: Int,
    val picture: PictureDTO?
) {

    /**
     * recipesCount maps to count; a null picture stays null, otherwise it is converted through its
     * own toEntity.
     */
    fun toEntity(): RecipeSelectionEntity {
        return RecipeSelectionEntity(
            id = id,
            name = name,
            count = recipesCount,
            picture = picture?.toEntity()
        )
    }

}
