package com.criteo.publisher.config

import java.util.concurrent.ConcurrentMap

/**
 * Under a race, defaultValue may run twice; putIfAbsent keeps the first stored value, which all
 * callers return.
 */
internal inline fun <K, V : Any> ConcurrentMap<K, V>.getOrCompute(key: K, defaultValue: () -> V): V {
  // Like [kotlin.collections.getOrPut] but relying on Java [ConcurrentMap] rather than
  // Kotlin [MutableMap].
  return get(key) ?: defaultValue().let { putIfAbsent(key, it) ?: it }
}

/**
 * Returns a new map containing all key-value pairs with non-`null` values.
 *
 * The returned map preserves the entry iteration order of the original map.
 */
internal fun <K, V : Any> Map<K, V?>.filterNotNullValues(): Map<K, V> {
  // Nulls were filtered out, so the cast only narrows V? to V.
  @Suppress("UNCHECKED_CAST")
  return filterValues { value -> value != null } as Map<K, V>
}
