/*
 * Decodes author JSON into either a person or a brand shape and turns each into the matching
 * AuthorEntity subtype. The nested serializer picks the subclass by reading the authorType field
 * before decoding, so the payload needs no separate class discriminator. Each subclass's toEntity
 * then replaces a missing name with "Anonyme" and wraps its image URL string in an optional
 * PictureUrlEntity.
 */
package com.calvifen.marmiton.shared.core.rest.dto

import com.calvifen.marmiton.shared.logic.recipe.AuthorEntity
import com.calvifen.marmiton.shared.logic.resources.PictureUrlEntity
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import util.toUrlOrNull

@Serializable(with = AuthorDTO.AuthorPolymorphicSerializer::class)
sealed class AuthorDTO {
    abstract fun toEntity(): AuthorEntity

    @Serializable
    @SerialName("person")
    data class AuthorPersonDTO(
        val id: String,
        val name: String? = null,
        val authorType: String = AuthorType.PERSON.label,
        val avatarUrl: String? = null,
    ) : AuthorDTO() {
        override fun toEntity(): AuthorEntity.AuthorPersonEntity {
            // Apply defaults
            val entityName = name ?: "Anonyme"

            // Map avatarUrl to nullable PictureUrlEntity
            val url = avatarUrl.toUrlOrNull()
            // No PictureUrlEntity is built when toUrlOrNull returns null, so the entity then
            // carries a null picture.
            val pictureUrlEntity = if (url != null) {
                PictureUrlEntity(url = url)
            } else {
                null
            }

            return AuthorEntity.AuthorPersonEntity(
                id = id,
                name = entityName,
                picture = pictureUrlEntity,
            )
        }
    }

    /**
     * Unlike the person shape, the three feature flags have no defaults, so decoding fails if any
     * one is absent.
     */
    @Serializable
    @SerialName("brand")
    data class AuthorBrandDTO(
        val id: String,
        val name: String? = null,
        val authorType: String = AuthorType.BRAND.label,
        val logoUrl: String? = null,
        val taboolaEnabled: Boolean,
        val nutriscoreEnabled: Boolean,
        val ecoscoreEnabled: Boolean,
    ) : AuthorDTO() {
        override fun toEntity(): AuthorEntity.AuthorBrandEntity {
            // Apply defaults
            val entityName = name ?: "Anonyme"

            // Map logoUrl to nullable PictureUrlEntity
            val url = logoUrl.toUrlOrNull()
            val pictureUrlEntity = if (url != null) {
                PictureUrlEntity(url = url)
            } else {
                null
            }

            return AuthorEntity.AuthorBrandEntity(
                id = id,
                name = entityName,
                picture = pictureUrlEntity,
                taboolaEnabled = taboolaEnabled,
                nutriscoreEnabled = nutriscoreEnabled,
                ecoscoreEnabled = ecoscoreEnabled,
            )
        }
    }

    /**
     * These labels are the values the serializer compares against and the defaults of each DTO's
     * authorType field.
     */
    enum class AuthorType(val label: String) {
        BRAND(label = "brand"),
        PERSON(label = "person"),
    }

    class AuthorPolymorphicSerializer : JsonContentPolymorphicSerializer<AuthorDTO>(AuthorDTO::class) {
        override fun selectDeserializer(element: JsonElement): DeserializationStrategy<AuthorDTO> {
            val jsonObject = element.jsonObject
            // Reads authorType as raw text. jsonObject throws if the element is not a JSON object,
            // and jsonPrimitive throws if authorType is an object or array.
            val authorType = jsonObject["authorType"]?.jsonPrimitive?.content

            // Only an exact "person" selects the person shape. "brand", any other value or a
            // missing field all fall to the brand shape. For example,
            // {"id":"1","authorType":"chef"} decodes as a brand and then needs all three flags.
            return when (authorType) {
                AuthorType.PERSON.label -> AuthorPersonDTO.serializer()
                else -> AuthorBrandDTO.serializer()
            }
        }
    }
}
