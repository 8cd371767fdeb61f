/*
 * A single stored value with typed get and set plus raw string access.
 */
package app.httperrors

interface Setting<T> {
  fun getKey(): String?
  fun setValue(value: T)
  fun get(): T?
}
