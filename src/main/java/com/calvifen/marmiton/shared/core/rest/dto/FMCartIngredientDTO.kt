/*
 * Deserializes a cart ingredient and, in toEntity, turns its nested ingredient and products into
 * an FMCartIngredientEntity, dropping products that fail to convert and throwing when nothing
 * usable remains.
 */
package com.calvifen.marmiton.shared.core.rest.dto

import com.calvifen.marmiton.shared.logic.flymenu.FMCartIngredientEntity
import com.calvifen.marmiton.shared.logic.flymenu.FMProductEntity
import kotlinx.serialization.Serializable
import app.logging2.Logger

@Serializable
data class FMCartIngredientDTO(
    val ingredient: FMIngredientDTO? = null,
    val unit: String? = null,
    val weight: Float? = null,
    val volume: Float? = null,
    val products: List<FMProductDTO>? = null
) {
    fun toEntity(): FMCartIngredientEntity {
        val entityIngredient = ingredient?.toEntity()
        // A product whose conversion throws is logged and dropped, so three products with one bad
        // one yield a two-item list.
        val entityProducts = products?.mapNotNull {
            try {
                it.toEntity()
            } catch (e: Exception) {
                Logger.logWarning("Fail to parse product for cart (skipped)", e)
                null
            }
        }?.toList()

        // This throws on a null ingredient, on null products, or on a list emptied by skipping;
        // unit, weight and volume are not carried over.
        return if (entityIngredient != null && entityProducts != null && entityProducts.isNotEmpty()) {
            FMCartIngredientEntity(
                ingredient = entityIngredient,
                products = entityProducts
            )
        } else {
            throw Exception("Fail to parse cart ingredient: $this")
        }
    }
}
