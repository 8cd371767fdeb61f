/*
 * Reads and writes the user's profile through the "profile" endpoint of an authenticated REST
 * client, and decodes every reply into a ResultDTO wrapping a ProfileDTO using the shared DiModule
 * JSON format. Edits go through the sealed ProfileEditRestParams family. Each subclass holds one
 * section of the profile and is built by companion factories from the stored ProfileEntity and a
 * ProfileLoader form. editProfile then posts that section under its own key.
 */
package com.calvifen.marmiton.shared.data.repository

import com.calvifen.marmiton.shared.core.rest.dto.ProfileDTO
import com.calvifen.marmiton.shared.core.rest.dto.ProfileToSendDTO
import com.calvifen.marmiton.shared.core.rest.dto.ResultDTO
import com.calvifen.marmiton.shared.logic.profile.ProfileEntity
import app.di.DiModule
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import kotlinx.datetime.LocalDate
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.encodeToJsonElement
import app.profile.load.ProfileLoader
import request.AuthHeaderProvider
import time.serialization.toKotlinLocalDate

class ProfileRepository(private val restClient: AuthHeaderProvider) {
    /**
     * The SerialName values name each subtype when this sealed hierarchy is serialized
     * polymorphically.
     */
    @Serializable
    sealed class ProfileEditRestParams {
        @Serializable
        @SerialName("EquipmentsInfo")
        data class EquipmentsInfo(
            val equipments: List<String>,
        ) : ProfileEditRestParams() {
            companion object {
                /**
                 * Keeps only each equipment's key, so the request carries identifiers rather than
                 * whole equipment objects.
                 */
                fun fromFormParams(
                    profile: ProfileEntity,
                    formParams: ProfileLoader.LoadParams.CookInfoParams,
                ) = EquipmentsInfo(
                    equipments = formParams.equipments.map { equipment -> equipment.key }
                )

                /**
                 * Builds the same section from ProfileEntity equipments instead of form entries,
                 * again reduced to their keys.
                 */
                fun fromEquipments(equipments: List<ProfileEntity.Equipment>) =
                    EquipmentsInfo(
                        equipments = equipments.map { equipment -> equipment.key }
                    )
            }
        }

        @Serializable
        @SerialName("PersoInfo")
        data class PersoInfo(
            val gender: String?,
            val birthday: LocalDate?,
            val lookingFor: List<String>,
            val skills: String?,
        ) : ProfileEditRestParams() {
            companion object {
                /**
                 * Mixes sources: gender and birthday come from the stored profile, while
                 * lookingFor and level come from the cook form. The level's key fills the skills
                 * field. listOfNotNull turns a missing lookingFor into an empty list and a present
                 * one into a one-element list.
                 */
                fun fromFormParams(
                    profile: ProfileEntity,
                    formParams: ProfileLoader.LoadParams.CookInfoParams,
                ) = PersoInfo(
                    profile.perso.gender?.key,
                    profile.perso.birthday?.toKotlinLocalDate(),
                    listOfNotNull(
                        formParams.lookingFor?.key
                    ),
                    formParams.level?.key
                )

                /**
                 * The mirror of fromFormParams: gender and birthday come from the perso form,
                 * while lookingFor and skills come from the stored profile. Either screen
                 * therefore sends a complete PersoInfo section.
                 */
                fun fromProfileAndForm(
                    profile: ProfileEntity,
                    formParams: ProfileLoader.LoadParams.PersoParams,
                ) = PersoInfo(
                    formParams.gender?.key,
                    formParams.birthday?.toKotlinLocalDate(),
                    listOfNotNull(
                        profile.perso.lookingFor?.key
                    ),
                    profile.perso.skills?.key
                )
            }
        }

        @Serializable
        @SerialName("Preferences")
        data class Preferences(
            val optInPush: Boolean,
            val optInMainNewsletter: Boolean,
            val optInPartners: Boolean,
        ) : ProfileEditRestParams() {
            companion object {
                /**
                 * Copies the three opt-in flags straight from the preferences form.
                 */
                fun fromFormParams(
                    profile: ProfileEntity,
                    formParams: ProfileLoader.LoadParams.PreferencesParams,
                ) = Preferences(
                    formParams.optInPush,
                    formParams.optInMainNewsletter,
                    formParams.optInPartners
                )
            }
        }

        @Serializable
        @SerialName("DietPrefInfo")
        data class DietPrefInfo(
            val diets: List<String>,
            val filterIngredients: List<String>,
        ) : ProfileEditRestParams() {
            companion object {
                /**
                 * Diets are reduced to their keys, while filterIngredients are passed through
                 * unchanged as plain strings.
                 */
                fun fromFormParams(
                    profile: ProfileEntity,
                    formParams: ProfileLoader.LoadParams.DietPrefParams,
                ) = DietPrefInfo(
                    formParams.diets.map { it.key },
                    formParams.filterIngredients,
                )
            }
        }

        @Serializable
        @SerialName("HomeInfo")
        data class HomeInfo(
            val adult: Int?,
            val child: Int?,
        ) : ProfileEditRestParams() {
            companion object {
                /**
                 * Adult and child counts may be null when the form leaves them unset.
                 */
                fun fromFormParams(
                    profile: ProfileEntity,
                    formParams: ProfileLoader.LoadParams.HomeParams,
                ) = HomeInfo(
                    formParams.adults,
                    formParams.children,
                )
            }
        }
    }

    /**
     * The body may be null and is passed to the client as is.
     */
    suspend fun sendProfile(profileToSend: ProfileToSendDTO?): ResultDTO<ProfileDTO> {
        return restClient.post<HttpResponse, ProfileToSendDTO>(
            endPoint = "profile",
            body = profileToSend,
        )
            .run {
                // If the body text does not match ResultDTO<ProfileDTO>, decodeFromString throws
                // instead of returning a result.
                DiModule.jsonFormat.decodeFromString<ResultDTO<ProfileDTO>>(bodyAsText())
            }
    }

    /**
     * Same endpoint as sendProfile, but uses GET and sends no body.
     */
    suspend fun fetchProfile(): ResultDTO<ProfileDTO> {
        return restClient.get<HttpResponse>(
            endPoint = "profile",
        )
            .run {
                DiModule.jsonFormat.decodeFromString<ResultDTO<ProfileDTO>>(bodyAsText())
            }
    }

    suspend fun editProfile(editParams: ProfileEditRestParams): ResultDTO<ProfileDTO> {
        // The edited section is sent under its own key, encoded as a JSON element
        return with(editParams) {
            // The when is exhaustive over the sealed class, so adding a subtype requires a new
            // branch here.
            when (this) {
                is ProfileEditRestParams.DietPrefInfo -> mapOf("dietPrefInfo" to DiModule.jsonFormat.encodeToJsonElement(this))
                is ProfileEditRestParams.EquipmentsInfo -> mapOf("equipmentsInfo" to DiModule.jsonFormat.encodeToJsonElement(equipments))
                is ProfileEditRestParams.HomeInfo -> mapOf("homeInfo" to DiModule.jsonFormat.encodeToJsonElement(this))
                is ProfileEditRestParams.PersoInfo -> mapOf("persoInfo" to DiModule.jsonFormat.encodeToJsonElement(this))
                is ProfileEditRestParams.Preferences -> mapOf("preferences" to DiModule.jsonFormat.encodeToJsonElement(this))
            }
        }.let { values ->
            values.mapValues { DiModule.jsonFormat.encodeToJsonElement(it.value) }
        }.let {
            // The one-entry map becomes the request body, so only the edited section is posted.
            restClient.post<HttpResponse, Map<String, JsonElement>>(
                endPoint = "profile",
                body = it,
            )
        }
            .run {
                DiModule.jsonFormat.decodeFromString<ResultDTO<ProfileDTO>>(bodyAsText())
            }
    }
}
