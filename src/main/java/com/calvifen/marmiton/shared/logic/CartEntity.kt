/*
 * Serializable cart record grouping recipe lines with an id, number, price and a creation time
 * encoded through InstantSerializer.
 */
package com.calvifen.marmiton.shared.logic

import java.time.Instant

import kotlinx.serialization.Serializable

import time.serialization.InstantSerializer

/**
 * A price missing from the input decodes to -1.0f, while an explicit null stays null.
 */
@Serializable
data class CartEntity(
    val id: String,
    val cartNumber: Int,
    val price: Float? = -1.0f,

    @Serializable(with = InstantSerializer::class)
    val dateOfCreation: Instant,

    val recipes: List<CartRecipeEntity>
)
