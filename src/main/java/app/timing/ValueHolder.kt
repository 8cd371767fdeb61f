package app.timing

/**
 * A mutable container for a value of type [T].
 *
 * Concrete implementations may add behavioural guarantees (e.g. expiry).
 */
interface ValueHolder<T> {
  /** Returns the currently stored value, or null if nothing is set. */
  fun get(): T?

  /** Stores [value] as the current value. */
  fun set(value: T)
}
