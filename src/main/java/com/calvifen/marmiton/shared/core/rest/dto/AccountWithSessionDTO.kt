/*
 * Serializable pair of a session and its account, where both fields are non-null and have no
 * defaults, so neither may be absent.
 */
package com.calvifen.marmiton.shared.core.rest.dto

import kotlinx.serialization.Serializable

@Serializable
data class AccountWithSessionDTO(val session: SessionDTO, val account: AccountDTO)
