/*
 * Deserializes a FlyMenu ingredient, reading its image from the default_image key, and toEntity
 * maps it to an FMIngredientEntity.
 */
package com.calvifen.marmiton.shared.core.rest.dto

import com.calvifen.marmiton.shared.logic.flymenu.FMIngredientEntity
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FMIngredientDTO(
    val id: String? = null,
    val name: String? = null,
    @SerialName("default_image") val defaultImage: String? = null,
    val category: String? = null
) {
    fun toEntity(): FMIngredientEntity {
        // Only id and name are required and throw when null; the image and category pass through
        // even when null.
        return if (id != null && name != null) {
            FMIngredientEntity(
                id = id,
                name = name,
                picture = defaultImage,
                category = category
            )
        } else {
            throw Exception("Fail to parse FlyMenu ingredient: $this")
        }
    }
}
