/*
 * Returns the second element of a string pair and ignores the first.
 */
package engine

object PairSecondSelector : (Pair<String, String>) -> String {
    override fun invoke(p1: Pair<String, String>) = p1.second
}
