/*
 * Records RecipeSearchViewModel as the type argument of its o_2 superclass.
 */
package app.di

import ak.o_2
import app.recipes.search.RecipeSearchViewModel

class ShoppingBasketTypeToken : o_2<RecipeSearchViewModel>()
