/*
 * Pairs one recipe summary with a date; kotlinx serialization writes the date through
 * LocalDateSerializer, and the class also implements Java serialization.
 */
package com.calvifen.marmiton.shared.logic.myweek

import com.calvifen.marmiton.shared.logic.recipe.RecipeSummaryEntity
import java.time.LocalDate
import kotlinx.serialization.Serializable
import time.serialization.LocalDateSerializer

@Serializable
data class MyWeekRecipeEntity(
    @Serializable(with = LocalDateSerializer::class) val date: LocalDate,
    val recipe: RecipeSummaryEntity
) : java.io.Serializable
