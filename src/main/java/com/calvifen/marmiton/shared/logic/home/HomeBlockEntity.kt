package com.calvifen.marmiton.shared.logic.home

import com.calvifen.marmiton.shared.logic.myweek.MyWeekDayEntity
import com.calvifen.marmiton.shared.logic.recipe.RecipeEntity
import com.calvifen.marmiton.shared.logic.recipe.RecipeSelectionEntity
import com.calvifen.marmiton.shared.logic.recipe.RecipeSummaryEntity
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One block of the home feed; the home adapter shows one kind of row per subclass.
 */
@Serializable
sealed class HomeBlockEntity : java.io.Serializable {
    abstract val title: String?

    @Serializable
    @SerialName("ad")
    data class Ad(override val title: String?, val adUnit: String, val sticky: Boolean) : HomeBlockEntity()

    @Serializable
    @SerialName("addRecipeInBook")
    data class AddRecipeInBook(override val title: String?) : HomeBlockEntity()

    @Serializable
    @SerialName("askForLocation")
    data class AskForLocation(override val title: String?) : HomeBlockEntity()

    @Serializable
    @SerialName("dietPrefs")
    data class DietPrefs(override val title: String?, val summary: String?) : HomeBlockEntity()

    @Serializable
    @SerialName("marmitonWeek")
    data class MarmitonWeek(override val title: String?, val dates: List<MyWeekDayEntity>) : HomeBlockEntity()

    @Serializable
    @SerialName("myWeek")
    data class MyWeek(override val title: String?, val dates: List<MyWeekDayEntity>) : HomeBlockEntity()

    @Serializable
    @SerialName("profile")
    data class Profile(override val title: String?) : HomeBlockEntity()

    @Serializable
    @SerialName("recipe")
    data class Recipe(override val title: String?, val recipe: RecipeSummaryEntity) : HomeBlockEntity()

    @Serializable
    @SerialName("recipesList")
    data class RecipesList(
        override val title: String?,
        val trackingTag: String?,
        val recipes: List<RecipeSummaryEntity>
    ) : HomeBlockEntity()

    @Serializable
    @SerialName("recipesSlider")
    data class RecipesSlider(
        override val title: String?,
        val trackingTag: String?,
        val recipes: List<RecipeSummaryEntity>
    ) : HomeBlockEntity()

    @Serializable
    @SerialName("recipesSuggestions")
    data class RecipesSuggestions(
        override val title: String?,
        val trackingTag: String?,
        val recipes: List<RecipeSummaryEntity>
    ) : HomeBlockEntity()

    @Serializable
    @SerialName("selection")
    data class Selection(
        override val title: String?,
        val selection: RecipeSelectionEntity,
        val catchPhrase: String?
    ) : HomeBlockEntity()

    @Serializable
    @SerialName("skillMoves")
    data class SkillMoves(override val title: String?) : HomeBlockEntity()

    @Serializable
    @SerialName("story")
    data class Story(override val title: String?) : HomeBlockEntity()

    @Serializable
    @SerialName("utensils")
    data class Utensils(override val title: String?, val utensils: List<RecipeEntity.UtensilEntity>) : HomeBlockEntity()

    @Serializable
    @SerialName("welcome")
    data class Welcome(override val title: String?, val catchPhrase: String?) : HomeBlockEntity()
}
