/*
 * Subclass of o_2 whose type argument is fixed to RecipeViewModel.
 */
package app.di

import ak.o_2
import app.recipe.RecipeViewModel

class RecipeViewModelToken : o_2<RecipeViewModel>()
