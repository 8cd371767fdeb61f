/*
 * Serializable search item whose units default to an empty list when the input omits them.
 */
package com.calvifen.marmiton.shared.core.rest.dto

import kotlinx.serialization.Serializable

@Serializable
data class ShoppingSearchItemDTO(
    val id: String,
    val token: String,
    val name: String,
    val units: List<UnitDTO> = emptyList()
)
