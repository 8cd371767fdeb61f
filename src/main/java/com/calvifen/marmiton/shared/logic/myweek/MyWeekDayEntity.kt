/*
 * Describes one day with its date, an optional note and recipe summaries (an empty list by
 * default), serializable through both kotlinx and Java serialization.
 */
package com.calvifen.marmiton.shared.logic.myweek

import com.calvifen.marmiton.shared.logic.recipe.RecipeSummaryEntity
import java.time.LocalDate
import kotlinx.serialization.Serializable
import time.serialization.LocalDateSerializer

@Serializable
data class MyWeekDayEntity (
    @Serializable(with = LocalDateSerializer::class) val date: LocalDate,
    val note: String?,
    val recipes: List<RecipeSummaryEntity> = emptyList()
) : java.io.Serializable
