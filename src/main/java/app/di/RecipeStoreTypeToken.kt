/*
 * Records RecipeStore as the type argument of its o_2 superclass.
 */
package app.di

import ak.o_2
import app.api.RecipeStore

class RecipeStoreTypeToken : o_2<RecipeStore>()
