/*
 * Holds an ingredient's id and name, with picture and category defaulting to null when omitted.
 */
package com.calvifen.marmiton.shared.logic.flymenu

import java.io.Serializable
import kotlinx.serialization.Serializable as KSerializable

@KSerializable
data class FMIngredientEntity(
    val id: String,
    val name: String,
    val picture: String? = null,
    val category: String? = null
) : Serializable
