/*
 * Serializable unit with an id and optional plural short and full names, left null when absent.
 */
package com.calvifen.marmiton.shared.core.rest.dto

import kotlinx.serialization.Serializable

@Serializable
data class UnitDTO(
    val id: String,
    val shortName: PluralStringDTO? = null,
    val name: PluralStringDTO? = null
)
