package com.calvifen.marmiton.shared.logic.account

import com.calvifen.marmiton.shared.logic.profile.ProfileEntity
import kotlinx.serialization.Serializable

@Serializable
data class AccountEntity(
    val id: String,
    val email: String,
    val profile: ProfileEntity?
) : java.io.Serializable
