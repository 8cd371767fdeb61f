/*
 * PaginatedResult holds one page of results with its page number, page size and total item count,
 * with data possibly null. equals, hashCode and toString cover all four fields, including the
 * private itemsPerPage.
 */
package com.calvifen.marmiton.shared.presentation

import kotlinx.serialization.Serializable

@Serializable
class PaginatedResult<T>(
  val page: Int?,
  private val itemsPerPage: Int,
  val totalItems: Int,
  val data: T?
): java.io.Serializable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PaginatedResult<*>) return false

        if (page != other.page) return false
        if (itemsPerPage != other.itemsPerPage) return false
        if (totalItems != other.totalItems) return false
        if (data != other.data) return false

        return true
    }

    override fun hashCode(): Int {
        // A null page hashes as 0, and the 31 multiplier folds in each field in the same order
        // that equals compares them, so equal results get equal hashes.
        var result = page?.hashCode() ?: 0
        result = 31 * result + itemsPerPage
        result = 31 * result + totalItems
        result = 31 * result + (data?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PaginatedResult(page=$page, itemsPerPage=$itemsPerPage, totalItems=$totalItems, data=$data)"
    }
}
