/*
 * Returns the segment set from a (user id, segments) pair.
 */
package engine

internal object SegmentSetSelector : (Pair<String, Set<String>>) -> Set<String> {
    override fun invoke(it: Pair<String, Set<String>>) = it.second
}
