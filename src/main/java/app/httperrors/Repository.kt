/*
 * Typed key-based storage that also exposes the raw stored string.
 */
package app.httperrors

interface Repository<T> {
  fun getString(key: String): String?
  fun put(key: String, value: T)
  fun get(key: String): T?
}
