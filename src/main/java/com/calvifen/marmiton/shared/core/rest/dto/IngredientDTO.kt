/*
 * Serializable ingredient payload that converts into an IngredientEntity, flattening the nested
 * brand into separate id and name values.
 */
package com.calvifen.marmiton.shared.core.rest.dto

import com.calvifen.marmiton.shared.logic.ingredient.IngredientEntity
import kotlinx.serialization.Serializable
import util.UrlFormatter

@Serializable
data class IngredientDTO(
	val id: String,
	val token: String,
	val name: PluralStringDTO,
	val fullName: PluralStringDTO? = null,
	val complement: PluralStringDTO? = null,
	val picture: PictureDTO? = null,
	val brand: BrandDTO? = null,
	val url: String? = null
) {

	/**
	 * A missing fullName falls back to name, and a missing brand gives null brand id and name.
	 */
	fun toEntity() = IngredientEntity(
		id,
		token,
		name.toEntity(),
		fullName?.toEntity() ?: name.toEntity(),
		complement?.toEntity(),
		picture?.toEntity(),
		brand?.id,
		brand?.name,
		UrlFormatter.format(url)
	)
}
