/*
 * Fixes RecipeSearchViewModel as the type argument of this o_2 subclass.
 */
package app.di

import ak.o_2
import app.recipes.search.RecipeSearchViewModel

class RecipeSearchViewModelToken : o_2<RecipeSearchViewModel>()
