/*
 * Models a recipe author as a closed set of two serializable variants, a brand carrying three
 * feature flags and a person, which share an id, a name and an optional picture.
 */
package com.calvifen.marmiton.shared.logic.recipe

import com.calvifen.marmiton.shared.logic.resources.PictureUrlEntity
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class AuthorEntity : java.io.Serializable {
    abstract val id: String
    abstract val name: String
    abstract val picture: PictureUrlEntity?

    fun name(): String = name

    /**
     * Decoding fails unless all three flags are present, since none has a default.
     */
    @Serializable
    @SerialName("brand")
    data class AuthorBrandEntity(
        override val id: String,
        override val name: String,
        override val picture: PictureUrlEntity?,
        val taboolaEnabled: Boolean,
        val nutriscoreEnabled: Boolean,
        val ecoscoreEnabled: Boolean
    ) : AuthorEntity()

    @Serializable
    @SerialName("person")
    data class AuthorPersonEntity(
        override val id: String,
        override val name: String,
        override val picture: PictureUrlEntity?
    ) : AuthorEntity()
}
