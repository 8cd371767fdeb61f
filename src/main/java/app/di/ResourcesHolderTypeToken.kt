/*
 * Fixes ConfigLoader; a separate class from RecipeStateTypeToken with the same argument.
 */
package app.di

import ak.o_2
import config.ConfigLoader

class ResourcesHolderTypeToken : o_2<ConfigLoader>()
