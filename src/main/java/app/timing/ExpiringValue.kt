package app.timing

import java.util.concurrent.TimeUnit

/**
 * Holds a value of type [T] that expires after a given [timeout] duration
 * measured against the provided [getCurrentTimeMillis].
 *
 * @param timeout  duration after which the value expires
 * @param unit     time unit of [timeout]
 * @param getCurrentTimeMillis    returns current time in milliseconds
 */
class ExpiringValue<T : Any>(
  private val timeout: Long,
  private val unit: TimeUnit,
  private val getCurrentTimeMillis: () -> Long
) : ValueHolder<T> {

  /**
   * Starts with no value at time 0, so get() returns null until set() is called.
   */
  private var entry: Pair<T?, Long> = null to 0L

  // null when the stored value has passed its expiry time or was never set.
  private fun Pair<T?, Long>.valueIfFresh(): T? {
    val (value, setAt) = this
    val elapsed = getCurrentTimeMillis() - setAt
    // Expiry is inclusive. With a 5-second timeout, a value set at 1000 ms is already gone at 6000
    // ms.
    return if (elapsed >= unit.toMillis(timeout)) null else value
  }

  override fun get(): T? = entry.valueIfFresh()

  override fun set(value: T) {
    entry = value to getCurrentTimeMillis()
  }
}
