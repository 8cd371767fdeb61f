package keys

/**
 * A value with the key that stands for it on the wire and in storage.
 */
interface KeyProvider {
    val key: String
}
