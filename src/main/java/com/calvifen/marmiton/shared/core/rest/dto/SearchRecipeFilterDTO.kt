/*
 * Serializable transfer shape for a recipe search filter and its selectable values, which
 * kotlinx.serialization can decode and toEntity converts into the logic-layer
 * SearchRecipeFilterEntity.
 */
package com.calvifen.marmiton.shared.core.rest.dto

import com.calvifen.marmiton.shared.logic.search.SearchRecipeFilterEntity
import kotlinx.serialization.Serializable

@Serializable
data class SearchRecipeFilterDTO(
    val id: String,
    val title: String,
    val values: List<FilterValueDTO>
) {
    @Serializable
    data class FilterValueDTO(
        val id: String,
        val title: String
    )

    fun toEntity(): SearchRecipeFilterEntity {
        return SearchRecipeFilterEntity(
            id = id,
            title = title,
            values = values.map { value ->
                SearchRecipeFilterEntity.FilterValueEntity(
                    id = value.id,
                    title = value.title
                )
            }
        )
    }
}
