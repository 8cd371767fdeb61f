package com.calvifen.marmiton.shared.logic.book

import com.calvifen.marmiton.shared.logic.resources.PictureEntity
import kotlinx.serialization.Serializable

/**
 * A favorites book (a category of saved recipes).
 */
@Serializable
data class BookEntity(
    val id: String,
    val title: String,
    val picture: PictureEntity?,
    val recipesCount: Int,
    val removable: Boolean
) : java.io.Serializable
