/*
 * Records CacheOnlyStrategy as the type argument of its o_2 superclass.
 */
package app.di

import ak.o_2
import app.cachestrategy.CacheOnlyStrategy

class MyWeekStoreTypeToken : o_2<CacheOnlyStrategy>()
