/*
 * Serializable recipe selection summary holding its id, name, a count and an optional picture.
 */
package com.calvifen.marmiton.shared.logic.recipe

import com.calvifen.marmiton.shared.logic.resources.PictureEntity
import kotlinx.serialization.Serializable

@Serializable
data class RecipeSelectionEntity(
    val id: String,
    val name: String,
    val count: Int,
    val picture: PictureEntity?
) : java.io.Serializable
