/*
 * Serializable shape of a shopping list: categories group ingredient objects, recipes carry
 * servings, and items point to an ingredient and optional recipe by id string. Absent top-level
 * lists decode as empty.
 */
package com.calvifen.marmiton.shared.core.rest.dto

import kotlinx.serialization.Serializable

@Serializable
data class ShoppingListDTO(
    val categories: List<ShoppingCategoryDTO> = emptyList(),
    val recipes: List<ShoppingRecipeDTO> = emptyList(),
    val items: List<ShoppingItemDTO> = emptyList()
) {

    @Serializable
    data class ShoppingCategoryDTO(
        val id: String,
        val title: String,
        val ingredients: List<IngredientDTO>
    )

    /**
     * An item with no quantity decodes as 0f, and with no unit as null.
     */
    @Serializable
    data class ShoppingItemDTO(
        val id: String,
        val ingredientId: String,
        val recipeId: String? = null,
        val checked: Boolean,
        val quantity: Float = 0f,
        val unit: UnitDTO? = null
    )

    @Serializable
    data class ShoppingRecipeDTO(
        val id: String,
        val title: String,
        val picture: PictureDTO? = null,
        val servings: RecipeDTO.ServingsDTO
    )
}
