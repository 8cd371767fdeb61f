/*
 * Holds an ingredient's id, token and name for kotlinx and Java serialization.
 */
package com.calvifen.marmiton.shared.logic.ingredient

import kotlinx.serialization.Serializable

@Serializable
data class IngredientLiteEntity(
    val id: String,
    val token: String,
    val name: String
) : java.io.Serializable
