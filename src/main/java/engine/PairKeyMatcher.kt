/*
 * Predicate that accepts a string pair only when its first element equals key.
 */
package engine

class PairKeyMatcher(private val key: String) :
    (Pair<String, String>) -> Boolean {
    override fun invoke(p1: Pair<String, String>) = p1.first == key
}
