/*
 * Another o_2 subclass whose type argument is IngredientManager.
 */
package app.di

import ak.o_2
import ingredient.IngredientManager

class IngredientManagerTypeToken : o_2<IngredientManager>()
