/*
 * Holds one ingredient: its id and token, plural-aware name, full name and complement, an optional
 * picture, brand details and a url.
 */
package com.calvifen.marmiton.shared.logic.ingredient

import com.calvifen.marmiton.shared.logic.resources.PictureEntity
import com.calvifen.marmiton.shared.logic.resources.PluralStringEntity
import kotlinx.serialization.Serializable

/**
 * Marked for both kotlinx.serialization and Java serialization. Java object streams also need the
 * PluralStringEntity and PictureEntity values to be Java-serializable.
 */
@Serializable
data class IngredientEntity(
    val id: String,
    val token: String,
    val name: PluralStringEntity,
    val fullName: PluralStringEntity,
    val complement: PluralStringEntity?,
    val picture: PictureEntity?,
    val brandId: String?,
    val brandName: String?,
    val url: String?
) : java.io.Serializable
