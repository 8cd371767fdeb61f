/*
 * Predicate that keeps a segment pair only when its key equals the action's user id.
 */
package engine

internal class SegmentQueryMatcher(private val action: SyncSegmentsAction) : (Pair<String, Set<String>>) -> Boolean {
    override fun invoke(it: Pair<String, Set<String>>) = action.user.userId == it.first
}
