/*
 * Account payload for REST serialization, which can convert itself into the domain account entity.
 */
package com.calvifen.marmiton.shared.core.rest.dto

import com.calvifen.marmiton.shared.logic.account.AccountEntity
import kotlinx.serialization.Serializable

@Serializable
data class AccountDTO(val id: String, val email: String, val profile: ProfileDTO?) {

    /**
     * A null profile maps to a null entity profile instead of being converted.
     */
    fun toEntity() = AccountEntity(id = id, email = email, profile = profile?.toEntity())
}
