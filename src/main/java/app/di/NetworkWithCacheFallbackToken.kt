/*
 * Fixes NetworkWithCacheFallback as the type argument of this o_2 subclass.
 */
package app.di

import ak.o_2
import app.cachestrategy.NetworkWithCacheFallback

class NetworkWithCacheFallbackToken : o_2<NetworkWithCacheFallback>()
