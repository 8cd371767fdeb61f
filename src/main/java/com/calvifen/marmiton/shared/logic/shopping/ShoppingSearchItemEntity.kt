/*
 * Describes one shopping search item with an id, a token, a name and a list of UnitEntity values,
 * serializable both ways.
 */
package com.calvifen.marmiton.shared.logic.shopping

import com.calvifen.marmiton.shared.logic.ingredient.UnitEntity
import kotlinx.serialization.Serializable
import java.io.Serializable as JavaSerializable

/**
 * UnitEntity must be kotlinx-serializable too, and an empty units list is valid.
 */
@Serializable
data class ShoppingSearchItemEntity(
    val id: String,
    val token: String,
    val name: String,
    val units: List<UnitEntity>
): JavaSerializable
