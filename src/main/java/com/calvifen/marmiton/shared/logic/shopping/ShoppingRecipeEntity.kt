/*
 * Summarises a recipe for shopping with an id, a title, an optional picture and a servings count
 * with optional unit labels, serializable through both kotlinx.serialization and Java
 * serialization.
 */
package com.calvifen.marmiton.shared.logic.shopping

import com.calvifen.marmiton.shared.logic.resources.PictureEntity
import kotlinx.serialization.Serializable
import java.io.Serializable as JavaSerializable

/**
 * kotlinx.serialization requires PictureEntity to be serializable as well.
 */
@Serializable
data class ShoppingRecipeEntity(
    val id: String,
    val title: String,
    val picture: PictureEntity?,
    val servingsCount: Int,
    val servingsUnit: String?,
    val servingsShortUnit: String?
): JavaSerializable
