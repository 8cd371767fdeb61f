/*
 * Empty o_2 subclass that only fixes the type argument CacheWithLoggedFallback.
 */
package app.di

import ak.o_2
import app.cachestrategy.CacheWithLoggedFallback

class ProfileRepositoryTypeToken3 : o_2<CacheWithLoggedFallback>()
