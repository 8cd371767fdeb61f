/*
 * Carries AuthHeaderProvider; LocalCacheStoreProvider resolves IngredientService's
 * authHeaderProvider through it.
 */
package app.di

import ak.o_2
import request.AuthHeaderProvider

class LocalCacheStoreDependencyToken : o_2<AuthHeaderProvider>()
