/*
 * Setting bound to one fixed key name; getKey returns the repository's raw string for it.
 */
package app.httperrors

internal class RepositorySetting<T>(
  private val name: String,
  private val repository: Repository<T>
) : Setting<T> {

  override fun getKey(): String? =
    repository.getString(name)

  override fun setValue(value: T) {
    repository.put(name, value)
  }

  override fun get(): T? =
    repository.get(name)
}
