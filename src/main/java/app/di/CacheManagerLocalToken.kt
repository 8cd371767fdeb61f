/*
 * Fixes ConfigLoader as the type argument; CacheManagerProvider passes the result as
 * localCacheStore.
 */
package app.di

import ak.o_2
import config.ConfigLoader

class CacheManagerLocalToken : o_2<ConfigLoader>()
