/*
 * Fixes IngredientSearchViewModel as the type argument of this o_2 subclass.
 */
package app.di

import ak.o_2
import app.ui.ingredient.IngredientSearchViewModel

class IngredientSearchViewModelToken : o_2<IngredientSearchViewModel>()
