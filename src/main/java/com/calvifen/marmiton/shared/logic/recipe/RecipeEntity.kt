/*
 * Holds one recipe's full data as an immutable value that kotlinx.serialization can encode and
 * that also implements java.io.Serializable for Java serialization. Nested enums pair each
 * constant with a lowercase string value, and nested group and utensil types carry the ingredient
 * and utensil lists; nothing here computes or checks values.
 */
package com.calvifen.marmiton.shared.logic.recipe

import com.calvifen.marmiton.shared.logic.ingredient.IngredientQuantityEntity
import com.calvifen.marmiton.shared.logic.resources.PictureEntity
import com.calvifen.marmiton.shared.logic.resources.VideoEntity
import com.calvifen.marmiton.shared.logic.review.ReviewEntity
import kotlinx.serialization.Serializable

@Serializable
data class RecipeEntity(
    val id: String,
    val title: String,
    val shareUrl: String?,
    val sponsored: Boolean,
    val author: AuthorEntity?,
    val rating: Float,
    val ratingCount: Int,
    val video: VideoEntity?,
    val topPictures: List<PictureEntity>,
    val picturesCount: Int,
    val cookingTime: Int,
    val preparationTime: Int,
    val restTime: Int,
    val totalTime: Int,
    val cost: Cost,
    val difficulty: Difficulty,
    val dishType: DishType,
    val nutriScore: NutriScore?,
    val ecoScore: EcoScore?,
    val steps: List<RecipeStepEntity>,
    val authorNotes: String?,
    val defaultServingsCount: Int,
    val servingsUnit: String?,
    val servingsShortUnit: String?,
    val ingredients: List<IngredientGroupEntity>,
    val utensils: List<UtensilEntity>,
    val topReviews: List<ReviewEntity>,
    val personalNote: String?,
    val books: List<String>
) : java.io.Serializable {
    /**
     * Each value string differs from its constant name, so any code turning text into a constant
     * must match on value and not on name.
     */
    enum class Cost(val value: String) {
        CHEAP("bonmarche"),
        MEDIUM("moyen"),
        EXPENSIVE("assezcher")
    }

    enum class Difficulty(val value: String) {
        VERY_EASY("tresfacile"),
        EASY("facile"),
        MEDIUM("moyenne"),
        HARD("difficile")
    }

    enum class DishType(val value: String) {
        STARTER("entree"),
        MAIN_COURSE("platprincipal"),
        DESSERT("dessert"),
        APPETIZER("amusegueule"),
        SIDE_DISH("accompagnement"),
        SAUCE("sauce"),
        DRINK("boisson"),
        CANDY("confiserie"),
        ADVICE("conseil")
    }

    enum class NutriScore(val value: String) {
        A("a"),
        B("b"),
        C("c"),
        D("d"),
        E("e")
    }

    /**
     * Uses the same letters as NutriScore but is a separate type, so one score cannot be stored in
     * the other's field.
     */
    enum class EcoScore(val value: String) {
        A("a"),
        B("b"),
        C("c"),
        D("d"),
        E("e")
    }


    /**
     * Name is nullable, so a group can hold ingredients without a heading.
     */
    @Serializable
    data class IngredientGroupEntity(
        val id: String,
        val name: String?,
        val ingredients: List<IngredientQuantityEntity>
    ) : java.io.Serializable

    @Serializable
    data class UtensilEntity(
        val id: String,
        val name: String,
        val quantity: Float,
        val picture: PictureEntity?,
        val url: String?,
        val text: String?,
        val strokeText: String?,
        val brandId: String?,
        val brandName: String?
    ) : java.io.Serializable
}
