/*
 * Carries IngredientService; RecipeCacheProvider uses it for the ingredientService argument.
 */
package app.di

import ak.o_2
import app.api.IngredientService

class RecipeCacheSourceToken : o_2<IngredientService>()
