/*
 * Subclass of o_2 with its type argument fixed to IngredientManager.
 */
package app.di

import ak.o_2
import ingredient.IngredientManager

class IngredientManagerToken : o_2<IngredientManager>()
