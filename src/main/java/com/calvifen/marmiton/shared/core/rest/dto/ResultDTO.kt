/*
 * Serializable response envelope: toMetaResult gets the payload through getDataOrThrow, maps it
 * with the caller's function, and copies meta's screen analytics, ad data and authorized formats
 * alongside it.
 */
package com.calvifen.marmiton.shared.core.rest.dto

import com.calvifen.marmiton.shared.core.rest.exception.KnownRestException
import com.calvifen.marmiton.shared.presentation.MetaResult
import kotlinx.serialization.Serializable

@Serializable
data class ResultDTO<T>(
    private val kind: String? = null,
    private val meta: ResultMetaDTO,
    private val data: T? = null,
) {
    fun <R> toMetaResult(toEntity: (T) -> R): MetaResult<R> {
        return MetaResult(
            trackingData = meta.screen?.analytics,
            adsData = meta.screen?.ad,
            authorizedFormats = meta.ads?.authorizedFormats,
            data = toEntity(getDataOrThrow()),
        )
    }

    fun getDataOrThrow(): T {
        // A set errorId wins even when data is present, and null data without an errorId also
        // reaches the throw, with null passed to fromCode.
        if (meta.errorId == null) data?.let { return it }
        throw KnownRestException.fromCode(meta.errorId)
    }
}
