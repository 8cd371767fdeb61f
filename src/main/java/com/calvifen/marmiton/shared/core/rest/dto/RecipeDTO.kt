/*
 * Turns a deserialized recipe payload into the domain RecipeEntity. The top-level toEntity walks
 * the tree and delegates each nested object to its own toEntity, including the nested utensil and
 * partnership types declared here. Along the way it turns string codes into enum constants and
 * replaces some nulls with defaults. The lists of blocked review and user ids are passed in by the
 * caller and applied only to topReviews.
 */
package com.calvifen.marmiton.shared.core.rest.dto

import com.calvifen.marmiton.shared.logic.recipe.RecipeEntity
import com.calvifen.marmiton.shared.logic.review.ReviewEntity
import kotlinx.serialization.Serializable

@Serializable
data class RecipeDTO(
    val id: String,
    val title: String,
    val rating: Float,
    val ratingCount: Int,
    val sponsored: Boolean,
    val author: AuthorDTO? = null,
    val pictures: List<PictureDTO>,
    val picturesCount: Int,
    val shareUrl: String? = null,
    val cookingTime: Int,
    val preparationTime: Int,
    val restTime: Int,
    val totalTime: Int,
    val cost: String,
    val difficulty: String,
    val dishType: String,
    val isStepByStep: Boolean,
    val isSeasonal: Boolean,
    val nutriScore: String? = null,
    val ecoScore: String? = null,
    val video: VideoDTO? = null,
    val authorNotes: String? = null,
    val steps: List<RecipeStepDTO>,
    val servings: ServingsDTO,
    val ingredientGroups: List<IngredientGroupDTO>,
    val utensils: List<UtensilDTO>,
    val topReviews: List<ReviewDTO>,
    val personalNotes: String? = null,
    val bookCategories: List<String>? = null
) {

    /**
     * Enum codes are matched with first, so a cost, difficulty, dish type, or non-null score
     * string that matches no constant's value throws NoSuchElementException and the whole
     * conversion fails. A servings count of zero or below becomes 1 (for example 0 becomes 1,
     * while 4 stays 4). A null shareUrl becomes an empty string, and null bookCategories become an
     * empty list.
     */
    fun toEntity(blockedReviews: List<String>, blockedUsers: List<String>): RecipeEntity {
        // Pictures use mapNotNull, so any picture whose own conversion returns null is dropped,
        // while picturesCount is copied unchanged. Each top review is converted and then passed,
        // with both blocked lists, through ReviewEntity.markBlocked, keeping the original order.
        return RecipeEntity(
            id = id,
            title = title,
            shareUrl = shareUrl.orEmpty(),
            sponsored = sponsored,
            author = author?.toEntity(),
            rating = rating,
            ratingCount = ratingCount,
            video = video?.toEntity(),
            topPictures = pictures.mapNotNull { it.toEntity() },
            picturesCount = picturesCount,
            cookingTime = cookingTime,
            preparationTime = preparationTime,
            restTime = restTime,
            totalTime = totalTime,
            cost = RecipeEntity.Cost.values().first { it.value == cost },
            difficulty = RecipeEntity.Difficulty.values().first { it.value == difficulty },
            dishType = RecipeEntity.DishType.values().first { it.value == dishType },
            nutriScore = nutriScore?.let { nutri -> RecipeEntity.NutriScore.values().first { it.value == nutri } },
            ecoScore = ecoScore?.let { eco -> RecipeEntity.EcoScore.values().first { it.value == eco } },
            steps = steps.map { it.toEntity() },
            authorNotes = authorNotes,
            defaultServingsCount = if (servings.count > 0) servings.count else 1,
            servingsUnit = servings.unit,
            servingsShortUnit = servings.shortUnit,
            ingredients = ingredientGroups.map {
                RecipeEntity.IngredientGroupEntity(
                    id = it.id,
                    name = it.name,
                    ingredients = it.items.map {
                        // Here it is the IngredientQuantityDTO and shadows the enclosing group's
                        // it.
                        it.toEntity()
                    }
                )
            },
            utensils = utensils.map { it.toEntity() },
            topReviews = topReviews
                .map { review ->
                    ReviewEntity.markBlocked(review.toEntity(), blockedReviews, blockedUsers)
                },
            personalNote = personalNotes,
            books = bookCategories ?: emptyList()
        )
    }

    /**
     * count is not checked when deserialized; the parent toEntity enforces the minimum of 1. Both
     * units pass through as they are, nulls included.
     */
    @Serializable
    data class ServingsDTO(
        val count: Int,
        val shortUnit: String?,
        val unit: String?
    )

    /**
     * Each group keeps its id and possibly-null name, and its items are converted in their
     * original order.
     */
    @Serializable
    data class IngredientGroupDTO(
        val id: String,
        val name: String?,
        val items: List<IngredientQuantityDTO>
    )

    @Serializable
    data class UtensilDTO(
        val id: String,
        val name: String,
        val quantity: Float,
        val picture: PictureDTO?,
        val partnership: PartnerShipDTO?
    ) {
        /**
         * Every field is nullable, so a partnership may be present yet carry nothing usable.
         */
        @Serializable
        data class PartnerShipDTO(
            val text: String?,
            val strokeText: String?,
            val url: String?,
            val brand: BrandDTO?
        )

        /**
         * Flattens the optional partnership into fields on the utensil entity. url becomes an
         * empty string when the partnership or its url is null, while text, strokeText, brandId
         * and brandName stay null.
         */
        fun toEntity(): RecipeEntity.UtensilEntity {
            return RecipeEntity.UtensilEntity(
                id = id,
                name = name,
                quantity = quantity,
                picture = picture?.toEntity(),
                url = partnership?.url.orEmpty(),
                text = partnership?.text,
                strokeText = partnership?.strokeText,
                brandId = partnership?.brand?.id,
                brandName = partnership?.brand?.name
            )
        }
    }

}
