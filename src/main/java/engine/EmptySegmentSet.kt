/*
 * Empty segment set that SyncSegmentsAction falls back to when no stored user entry matches.
 */
package engine

internal object EmptySegmentSet : () -> Set<String> {
    override operator fun invoke() = emptySet<String>()
}
