/*
 * Holds a product's id, name, count and Float price, plus nullable description and picture,
 * serializable both ways.
 */
package com.calvifen.marmiton.shared.logic.flymenu

import java.io.Serializable
import kotlinx.serialization.Serializable as KSerializable

@KSerializable
data class FMProductEntity(
    val id: String,
    val name: String,
    val count: Int,
    val price: Float,
    val description: String?,
    val picture: String?
) : Serializable
