/*
 * Fixes IngredientManager as the type argument, as IngredientManagerToken and
 * IngredientManagerTypeToken also do.
 */
package app.di

import ak.o_2
import ingredient.IngredientManager

class IngredientManagerDependencyToken : o_2<IngredientManager>()
