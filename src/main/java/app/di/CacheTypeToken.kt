/*
 * Subclasses o_2 with CacheRepository, recording it in the generic superclass.
 */
package app.di

import ak.o_2
import com.calvifen.marmiton.shared.core.cache.CacheRepository

class CacheTypeToken : o_2<CacheRepository>()
