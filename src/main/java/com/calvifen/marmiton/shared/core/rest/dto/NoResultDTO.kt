/*
 * Serializable REST response that carries only metadata; checkSuccess turns a reported error id
 * into an exception.
 */
package com.calvifen.marmiton.shared.core.rest.dto

import com.calvifen.marmiton.shared.core.rest.exception.KnownRestException
import kotlinx.serialization.Serializable

@Serializable
data class NoResultDTO(
    val kind: String? = null,
    val meta: ResultMetaDTO,
) {
    /**
     * Returns true only when meta.errorId is null; otherwise it throws, so it never returns false.
     */
    fun checkSuccess(): Boolean {
        if (meta.errorId != null) {
            throw KnownRestException.fromCode(meta.errorId)
        }
        return true
    }
}
