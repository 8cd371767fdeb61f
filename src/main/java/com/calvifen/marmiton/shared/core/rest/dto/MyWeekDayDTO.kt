/*
 * Serializable REST shape for one day: its date, an optional note and the recipe summaries for it.
 */
package com.calvifen.marmiton.shared.core.rest.dto

import kotlinx.datetime.LocalDate
import kotlinx.serialization.Serializable

@Serializable
data class MyWeekDayDTO(
    val date: LocalDate,
    val note: String?,
    val recipes: List<RecipeSummaryDTO>,
)
