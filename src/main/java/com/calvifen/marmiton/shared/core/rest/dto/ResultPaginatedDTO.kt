/*
 * Deserializable paginated REST response whose meta block drives conversion into domain results.
 * toMetaResult copies analytics, ad and authorized-format data from meta and delegates the items
 * to toPaginatedResult, which checks for a server error and required pagination counts before
 * mapping the items.
 */
package com.calvifen.marmiton.shared.core.rest.dto

import com.calvifen.marmiton.shared.core.rest.exception.KnownRestException
import com.calvifen.marmiton.shared.presentation.MetaResult
import com.calvifen.marmiton.shared.presentation.PaginatedResult
import errors.MissingPaginationException
import kotlinx.serialization.Serializable

@Serializable
data class ResultPaginatedDTO<T>(
    val kind: String? = null,
    val meta: ResultMetaDTO,
    val data: List<T>? = null,
) {
    /**
     * @param currentPage page courante
     * @param toEntity mapping
     * @return MetaResult<PaginatedResult<List<R>>>
     */
    fun <R> toMetaResult(
        currentPage: Int?,
        toEntity: (T) -> R?
    ): MetaResult<PaginatedResult<List<R>>> =
        MetaResult(
            trackingData = meta.screen?.analytics,
            adsData = meta.screen?.ad,
            authorizedFormats = meta.ads?.authorizedFormats,
            data = toPaginatedResult(currentPage, toEntity)
        )

    /**
     * @param currentPage page courante
     * @param toEntity mapping
     * @return PaginatedResult
     */
    fun <R> toPaginatedResult(currentPage: Int?, toEntity: (T) -> R?): PaginatedResult<List<R>> {
        // The error id is checked first, so a response carrying one throws the matching
        // KnownRestException even when its pagination counts are present.
        val errorId: String? = meta.errorId
        if (errorId != null) {
            throw KnownRestException.fromCode(errorId)
        }
        return PaginatedResult(
            page = currentPage,
            itemsPerPage = meta.itemsPerPage ?: throw MissingPaginationException(),
            totalItems = meta.totalItems ?: throw MissingPaginationException(),
            data = data?.mapNotNull {
                toEntity(it)
            }
        )
    }
}
