/*
 * Holds a recipe's summary: title, rating, sponsorship, video flag and optional tag and brand, for
 * kotlinx and Java serialization.
 */
package com.calvifen.marmiton.shared.logic.recipe

import com.calvifen.marmiton.shared.logic.resources.PictureEntity
import kotlinx.serialization.Serializable

@Serializable
data class RecipeSummaryEntity(
    val id: String,
    val title: String,
    val rating: Float,
    val ratingCount: Int,
    val sponsored: Boolean,
    val picture: PictureEntity?,
    val hasVideo: Boolean,
    val tag: String?,
    val brandId: String?,
    val brandName: String?
): java.io.Serializable {
    // The names the recipe screens read.
    val summaryId: String get() = id
    /**
     * Also returns id; it does not clash with the property above, whose JVM getter is
     * getSummaryId.
     */
    fun summaryId(): String = id
}
