/*
 * Records RecipeViewModel as the type argument of its o_2 superclass.
 */
package app.di

import ak.o_2
import app.recipe.RecipeViewModel

class ResourcesStateTypeToken : o_2<RecipeViewModel>()
