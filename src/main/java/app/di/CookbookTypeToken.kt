/*
 * Subclasses o_2 with CacheWithLoggedFallback as the recorded type argument.
 */
package app.di

import ak.o_2
import app.cachestrategy.CacheWithLoggedFallback

class CookbookTypeToken : o_2<CacheWithLoggedFallback>()
