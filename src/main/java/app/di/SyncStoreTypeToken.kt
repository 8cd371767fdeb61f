/*
 * Empty o_2 subclass that only fixes the type argument CacheOnlyStrategy.
 */
package app.di

import ak.o_2
import app.cachestrategy.CacheOnlyStrategy

class SyncStoreTypeToken : o_2<CacheOnlyStrategy>()
