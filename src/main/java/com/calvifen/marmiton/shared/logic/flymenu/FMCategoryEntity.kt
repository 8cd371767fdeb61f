/*
 * Groups ingredient-product pairs under a category name that may be null, serializable both ways.
 */
package com.calvifen.marmiton.shared.logic.flymenu

import java.io.Serializable
import kotlinx.serialization.Serializable as KSerializable

@KSerializable
data class FMCategoryEntity(
    val category: String?,
    val ingredients: List<FMCartIngredientEntity>
) : Serializable
