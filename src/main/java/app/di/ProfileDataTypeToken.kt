/*
 * Records CacheWithNetworkFallback as the type argument of its o_2 superclass.
 */
package app.di

import ak.o_2
import app.cachestrategy.CacheWithNetworkFallback

class ProfileDataTypeToken : o_2<CacheWithNetworkFallback>()
