/*
 * Builds repositories over one KeyValueStore. Typed repositories delegate to TypedRepository with
 * Moshi and the error reporter, while the string repository passes keys and values straight
 * through.
 */
package app.httperrors

import app.reporting.ErrorReporter
import com.squareup.moshi.Moshi
import java.lang.reflect.Type

internal class RepositoryFactory(
  private val repository: KeyValueStore,
  private val moshi: Moshi,
  private val errorReporter: ErrorReporter
) {

  fun <T> createRepository(type: Type): Repository<T> =
    TypedRepository(repository, type, moshi, errorReporter)

  /**
   * getString and get return the same raw value here.
   */
  fun createStringRepository(): Repository<String?> =
    object : Repository<String?> {
      override fun getString(key: String): String? = repository.get(key)
      override fun get(key: String): String? = repository.get(key)
      override fun put(key: String, value: String?) = repository.put(key, value)
    }
}
