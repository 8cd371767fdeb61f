/*
 * Holds a serializable username-availability response and turns it into a
 * UsernameAvailabilityEntity for a given username, mapping the status string onto an Availability
 * entry.
 */
package com.calvifen.marmiton.shared.core.rest.dto

import com.calvifen.marmiton.shared.logic.account.UsernameAvailabilityEntity
import kotlinx.serialization.Serializable

@Serializable
data class UsernameAvailabilityDTO(
    val status: String? = null,
    val suggestion: String? = null,
    val message: String? = null,
) {
    fun toEntity(username: String): UsernameAvailabilityEntity {
        // Matches status against each entry's key; a null or unrecognised status falls back to
        // AVAILABLE.
        val availability = UsernameAvailabilityEntity.Availability.entries
            .find { it.key == status } ?: UsernameAvailabilityEntity.Availability.AVAILABLE

        return UsernameAvailabilityEntity(
            username = username,
            availability = availability,
            message = message
        )
    }
}
