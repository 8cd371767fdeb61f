package com.calvifen.marmiton.shared.logic.account

import kotlinx.serialization.Serializable

@Serializable
data class SessionEntity(
    val accessToken: String,
    val refreshToken: String
) : java.io.Serializable
