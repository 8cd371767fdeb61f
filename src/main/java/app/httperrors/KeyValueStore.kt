/*
 * String key-value storage; put also accepts a null value.
 */
package app.httperrors

interface KeyValueStore {
  fun put(key: String, value: String?)
  fun get(key: String): String?
}
