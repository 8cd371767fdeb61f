package com.calvifen.marmiton.shared.core.rest.dto

import com.calvifen.marmiton.shared.logic.home.HomeBlockEntity
import com.calvifen.marmiton.shared.logic.myweek.MyWeekDayEntity
import kotlinx.serialization.Serializable
import time.serialization.toJavaLocalDate

/**
 * One block of a home feed as the server sends it: type names the kind of block (the serial
 * names of HomeBlockEntity's subclasses, e.g. "recipesList"), the other fields are those that kind
 * uses.
 */
@Serializable
data class HomeBlockDTO(
    val type: String,
    val title: String? = null,
    val summary: String? = null,
    val catchPhrase: String? = null,
    val trackingTag: String? = null,
    val adUnit: String? = null,
    val sticky: Boolean = false,
    val recipe: RecipeSummaryDTO? = null,
    val recipes: List<RecipeSummaryDTO> = emptyList(),
    val selection: RecipeSelectionDTO? = null,
    val utensils: List<RecipeDTO.UtensilDTO> = emptyList(),
    val dates: List<MyWeekDayDTO> = emptyList(),
) {
    /**
     * An unknown type gives null (the block is dropped); a known type missing its required field
     * throws.
     */
    fun toEntity(): HomeBlockEntity? = when (type) {
        "ad" -> HomeBlockEntity.Ad(title, adUnit!!, sticky)
        "addRecipeInBook" -> HomeBlockEntity.AddRecipeInBook(title)
        "askForLocation" -> HomeBlockEntity.AskForLocation(title)
        "dietPrefs" -> HomeBlockEntity.DietPrefs(title, summary)
        "marmitonWeek" -> HomeBlockEntity.MarmitonWeek(title, dates.map { it.toDayEntity() })
        "myWeek" -> HomeBlockEntity.MyWeek(title, dates.map { it.toDayEntity() })
        "profile" -> HomeBlockEntity.Profile(title)
        "recipe" -> HomeBlockEntity.Recipe(title, recipe!!.toEntity())
        "recipesList" -> HomeBlockEntity.RecipesList(title, trackingTag, recipes.map { it.toEntity() })
        "recipesSlider" -> HomeBlockEntity.RecipesSlider(title, trackingTag, recipes.map { it.toEntity() })
        "recipesSuggestions" -> HomeBlockEntity.RecipesSuggestions(title, trackingTag, recipes.map { it.toEntity() })
        "selection" -> HomeBlockEntity.Selection(title, selection!!.toEntity(), catchPhrase)
        "skillMoves" -> HomeBlockEntity.SkillMoves(title)
        "story" -> HomeBlockEntity.Story(title)
        "utensils" -> HomeBlockEntity.Utensils(title, utensils.map { it.toEntity() })
        "welcome" -> HomeBlockEntity.Welcome(title, catchPhrase)
        else -> null
    }

    private fun MyWeekDayDTO.toDayEntity() =
        MyWeekDayEntity(date.toJavaLocalDate(), note, recipes.map { it.toEntity() })
}
