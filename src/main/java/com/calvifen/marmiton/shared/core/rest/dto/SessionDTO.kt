/*
 * Serializable pair of access and refresh tokens that toEntity copies field by field into the
 * logic-layer SessionEntity.
 */
package com.calvifen.marmiton.shared.core.rest.dto

import com.calvifen.marmiton.shared.logic.account.SessionEntity
import kotlinx.serialization.Serializable

@Serializable
data class SessionDTO(
    val accessToken: String,
    val refreshToken: String
) {
    fun toEntity(): SessionEntity {
        return SessionEntity(
            accessToken = accessToken,
            refreshToken = refreshToken
        )
    }
}
