/*
 * Decodes a product from JSON with every field nullable and defaulting to null, then maps it to an
 * FMProductEntity once required fields are checked.
 */
package com.calvifen.marmiton.shared.core.rest.dto

import com.calvifen.marmiton.shared.logic.flymenu.FMProductEntity
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FMProductDTO(
    @SerialName("id") val id: String? = null,
    @SerialName("name") val name: String? = null,
    @SerialName("finalQty") val finalQty: Int? = null,
    @SerialName("description") val description: String? = null,
    @SerialName("ean") val ean: String? = null,
    @SerialName("price") val price: Float? = null,
    @SerialName("default_image") val default_image: String? = null,
    @SerialName("thumb_image") val thumb_image: String? = null,
    @SerialName("weight") val weight: Float? = null,
    @SerialName("volume") val volume: Float? = null,
    @SerialName("qty") val qty: Int? = null,
    @SerialName("packaging_label") val packaging_label: String? = null
) {
    fun toEntity(): FMProductEntity {
        // Any null among these four throws a plain Exception naming the whole DTO; past the check,
        // smart casts make them non-null.
        if (id == null || name == null || finalQty == null || price == null) {
            throw Exception("Fail to parse FlyMenu product: $this")
        }
        // Description, ean, thumb_image, weight, volume and qty are not carried over.
        return FMProductEntity(id, name, finalQty, price, packaging_label, default_image)
    }
}
