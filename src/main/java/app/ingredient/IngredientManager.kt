package app.ingredient

import app.api.IngredientService
import com.calvifen.marmiton.shared.logic.ingredient.IngredientLiteEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Ingredient suggestions for what the user typed, from the REST autocomplete.
 */
class IngredientManager(private val ingredientService: IngredientService) {
    fun loadIngredients(text: String): Flow<List<IngredientLiteEntity>> = flow {
        emit(ingredientService.autocompleteIngredients(text).getDataOrThrow().map { it.toEntity() })
    }
}
