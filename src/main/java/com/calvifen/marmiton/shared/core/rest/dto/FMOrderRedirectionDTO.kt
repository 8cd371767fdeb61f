/*
 * Deserialized order response whose basket URL comes from the basket_url key and stays null when
 * absent.
 */
package com.calvifen.marmiton.shared.core.rest.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FMOrderRedirectionDTO(
    @SerialName("basket_url") val basketUrl: String? = null
)
