/*
 * Log message builder that ignores its string argument and always returns the same fixed text.
 */
package engine

internal object FetchedSegmentsLogMessage : (String) -> String {
    override fun invoke(p1: String) = "Fetched segment information"
}
