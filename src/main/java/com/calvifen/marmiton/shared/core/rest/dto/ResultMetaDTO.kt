/*
 * Serializable metadata of an API response; ResultDTO reads errorId from it to decide success, and
 * reads the ads and screen sections for presentation.
 */
package com.calvifen.marmiton.shared.core.rest.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
class ResultMetaDTO(
    private val apiVersion: String,
    val ads: AdsMetaDTO? = null,
    val screen: ScreenMetaDTO? = null,
    val errorId: String? = null,
    val totalItems: Int? = null,
    val itemsPerPage: Int? = null,
) {
    @Serializable
    class AdsMetaDTO(
        private val target: String,
        val authorizedFormats: String,
    )

    @Serializable
    class ScreenMetaDTO(
        val ad: Map<String, JsonElement> = emptyMap(),
        val analytics: Map<String, JsonElement> = emptyMap(),
    )
}
