/*
 * Holds a book as received over REST and maps it to BookEntity. The optional picture is converted
 * through PictureDTO's own toEntity, and isRemovable is renamed to removable.
 */
package com.calvifen.marmiton.shared.core.rest.dto

import com.calvifen.marmiton.shared.logic.book.BookEntity
import kotlinx.serialization.Serializable

@Serializable
data class BookDTO(
    val id: String,
    val title: String,
    val picture: PictureDTO? = null,
    val recipesCount: Int,
    val isRemovable: Boolean,
) {
    fun toEntity(): BookEntity {
        return BookEntity(
            id = id,
            title = title,
            picture = picture?.toEntity(),
            recipesCount = recipesCount,
            removable = isRemovable,
        )
    }
}
