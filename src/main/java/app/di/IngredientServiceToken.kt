/*
 * Fixes IngredientService as the type argument; RecipeCacheSourceToken carries the same type.
 */
package app.di

import ak.o_2
import app.api.IngredientService

class IngredientServiceToken : o_2<IngredientService>()
