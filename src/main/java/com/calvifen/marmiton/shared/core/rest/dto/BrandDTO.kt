/*
 * Serializable brand reference with a required id and optional name.
 */
package com.calvifen.marmiton.shared.core.rest.dto

import kotlinx.serialization.Serializable

@Serializable
data class BrandDTO(
	val id: String,
	val name: String? = null
)
