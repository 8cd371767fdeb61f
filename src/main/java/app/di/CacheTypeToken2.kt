/*
 * Empty o_2 subclass that only fixes the type argument CacheRepository.
 */
package app.di

import ak.o_2
import com.calvifen.marmiton.shared.core.cache.CacheRepository

class CacheTypeToken2 : o_2<CacheRepository>()
