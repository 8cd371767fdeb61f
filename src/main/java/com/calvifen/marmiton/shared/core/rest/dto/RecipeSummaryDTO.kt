/*
 * Carries a serializable recipe summary and maps it to the domain summary entity, flattening the
 * optional brand into id and name fields.
 */
package com.calvifen.marmiton.shared.core.rest.dto

import com.calvifen.marmiton.shared.logic.recipe.RecipeSummaryEntity
import kotlinx.serialization.Serializable

@Serializable
data class RecipeSummaryDTO(
    val id: String,
    val title: String,
    val rating: Float,
    val ratingCount: Int,
    val sponsored: Boolean? = null,
    val picture: PictureDTO?,
    val hasVideo: Boolean = false,
    val tag: String? = null,
    val brand: BrandDTO? = null,
) {
    /**
     * Explicit sponsored values win: false stays false even with a brand; brandId and brandName
     * are both null when brand is absent.
     */
    fun toEntity(): RecipeSummaryEntity = RecipeSummaryEntity(
        id = id,
        title = title,
        rating = rating,
        ratingCount = ratingCount,
        // A recipe without an explicit flag counts as sponsored when it has a brand
        sponsored = sponsored?: (brand!=null),
        picture = picture?.toEntity(),
        hasVideo = hasVideo,
        tag = tag,
        brandId = brand?.id,
        brandName = brand?.name,
    )
}
