/*
 * Pairs an ingredient with a quantity and long and short plural unit labels; all three may be
 * null.
 */
package com.calvifen.marmiton.shared.logic.ingredient

import com.calvifen.marmiton.shared.logic.resources.PluralStringEntity
import kotlinx.serialization.Serializable

@Serializable
data class IngredientQuantityEntity(
    val ingredient: IngredientEntity,
    val quantity: Float?,
    val unit: PluralStringEntity?,
    val shortUnit: PluralStringEntity?
) : java.io.Serializable
