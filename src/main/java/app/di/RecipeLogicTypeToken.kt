/*
 * Records RecipeRepository as the type argument of its o_2 superclass.
 */
package app.di

import ak.o_2
import com.calvifen.marmiton.shared.logic.recipe.RecipeRepository

class RecipeLogicTypeToken : o_2<RecipeRepository>()
