/*
 * Carries NetworkOnlyStrategy, the type that CacheFactoryProvider returns, as its type argument.
 */
package app.di

import ak.o_2
import app.cachestrategy.NetworkOnlyStrategy

class NetworkOnlyStrategyToken : o_2<NetworkOnlyStrategy>()
