/*
 * Minimal serializable ingredient whose id, token and plain-string name are copied field for field
 * into IngredientLiteEntity.
 */
package com.calvifen.marmiton.shared.core.rest.dto

import com.calvifen.marmiton.shared.logic.ingredient.IngredientLiteEntity
import kotlinx.serialization.Serializable

@Serializable
data class IngredientLiteDTO(
	val id: String,
	val token: String,
	val name: String
) {

	fun toEntity() = IngredientLiteEntity(
		id = id,
		token = token,
		name = name
	)
}
