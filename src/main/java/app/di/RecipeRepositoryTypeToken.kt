/*
 * Empty o_2 subclass that only fixes the type argument CacheWithNetworkFallback.
 */
package app.di

import ak.o_2
import app.cachestrategy.CacheWithNetworkFallback

class RecipeRepositoryTypeToken : o_2<CacheWithNetworkFallback>()
