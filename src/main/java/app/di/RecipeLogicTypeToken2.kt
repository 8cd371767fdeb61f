/*
 * Empty o_2 subclass that only fixes the type argument RecipeRepository.
 */
package app.di

import ak.o_2
import com.calvifen.marmiton.shared.logic.recipe.RecipeRepository

class RecipeLogicTypeToken2 : o_2<RecipeRepository>()
