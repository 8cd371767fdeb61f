/*
 * Fixes ConfigLoader as o_2's type argument, as ResourcesHolderTypeToken also does.
 */
package app.di

import ak.o_2
import config.ConfigLoader

class RecipeStateTypeToken : o_2<ConfigLoader>()
