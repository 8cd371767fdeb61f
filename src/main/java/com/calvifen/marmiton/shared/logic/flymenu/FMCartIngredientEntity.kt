/*
 * Pairs one ingredient with its list of products, serializable through both kotlinx.serialization
 * and java.io.
 */
package com.calvifen.marmiton.shared.logic.flymenu

import java.io.Serializable
import kotlinx.serialization.Serializable as KSerializable

@KSerializable
data class FMCartIngredientEntity(
    val ingredient: FMIngredientEntity,
    val products: List<FMProductEntity>
) : Serializable
