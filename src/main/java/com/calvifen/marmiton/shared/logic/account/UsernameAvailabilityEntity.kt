package com.calvifen.marmiton.shared.logic.account

import kotlinx.serialization.Serializable

@Serializable
data class UsernameAvailabilityEntity(
    val username: String,
    val availability: Availability,
    val message: String?
) : java.io.Serializable {

    /**
     * key is the status the server sends for the username.
     */
    enum class Availability(val key: String) {
        AVAILABLE("available"),
        INVALID("invalid"),
        ALREADY_USED("already-used"),
    }
}
