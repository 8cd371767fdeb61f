/*
 * Wraps the account endpoints of a REST backend, with each suspend method sending one POST to a
 * relative path through the injected client and returning its typed result DTO. Simple calls build
 * their bodies as string maps, while register assembles a nested serializable RegistrationValues
 * tree. The class holds no state besides the client, so calls don't depend on each other's order.
 */
package com.calvifen.marmiton.shared.data.repository

import com.calvifen.marmiton.shared.core.rest.dto.AccountWithSessionDTO
import com.calvifen.marmiton.shared.core.rest.dto.NoResultDTO
import com.calvifen.marmiton.shared.core.rest.dto.ResultDTO
import com.calvifen.marmiton.shared.core.rest.dto.SessionDTO
import com.calvifen.marmiton.shared.core.rest.dto.UsernameAvailabilityDTO
import com.calvifen.marmiton.shared.logic.profile.ProfileEntity
import kotlinx.datetime.LocalDate
import kotlinx.serialization.Serializable
import request.AuthHeaderProvider

class AccountRepository(private val restClient: AuthHeaderProvider) {

    /**
     * The map is typed with nullable values so a null username can still be sent as the body's
     * value.
     */
    suspend fun checkUsername(username: String?): ResultDTO<UsernameAvailabilityDTO> {
        return restClient.post(
            "account/check-username",
            body = mapOf<String, String?>("username" to username)
        )
    }

    // Sends no body, so no content type header is set.
    suspend fun deleteAccount(): NoResultDTO {
        return restClient.post<NoResultDTO, Unit>("account/delete")
    }

    suspend fun login(usernameOrEmail: String, password: String): ResultDTO<AccountWithSessionDTO> {
        return restClient.post(
            "account/login",
            body = mapOf("usernameOrEmail" to usernameOrEmail, "password" to password)
        )
    }

    /**
     * Unlike login, this returns only a SessionDTO, with no account data.
     */
    suspend fun refreshToken(refreshToken: String): ResultDTO<SessionDTO> {
        return restClient.post(
            "account/refresh",
            body = mapOf("refreshToken" to refreshToken)
        )
    }

    suspend fun register(
        email: String, password: String,
        username: String,
        optInMainNewsletter: Boolean, optInPartners: Boolean,
        gender: ProfileEntity.Gender?,
        birthday: LocalDate
    ): ResultDTO<AccountWithSessionDTO> {
        // Gender is sent as its key, or null when no gender is given, and dietPrefInfo stays null
        // because registration collects no diet data.
        val values: RegistrationValues =
            RegistrationValues(
                email,
                password,
                username,
                profile =
                RegistrationValues.ProfileValues(
                    persoInfo = RegistrationValues.PersoInfoValues(
                        gender = gender?.key,
                        birthday = birthday
                    ),
                    preferences =
                    RegistrationValues.PreferencesValues(
                        optInMainNewsletter = optInMainNewsletter,
                        optInPartners = optInPartners
                    )
                )
            )
        return restClient.post("account/register", body = values)
    }


    /**
     * Property names here become the JSON keys of the request body, so renaming any property
     * changes what the backend receives.
     */
    @Serializable
    private data class RegistrationValues(
        val email: String,
        val password: String,
        val username: String,
        val profile: ProfileValues
    ) {
        @Serializable
        data class ProfileValues(
            val persoInfo: PersoInfoValues,
            val dietPrefInfo: DietPrefInfoValues? = null,
            val preferences: PreferencesValues
        )

        @Serializable
        data class DietPrefInfoValues(
            val diets: List<String>,
            val filterIngredients: List<String>
        )

        /**
         * Fields this class defaults (firstName, lookingFor, skills) are never set by register and
         * keep these values.
         */
        @Serializable
        data class PersoInfoValues(
            val gender: String?,
            val firstName: String? = null,
            val birthday: LocalDate,
            val lookingFor: List<String>? = emptyList(),
            val skills: String? = null
        )

        @Serializable
        data class PreferencesValues(
            val optInMainNewsletter: Boolean,
            val optInPartners: Boolean
        )
    }
}
