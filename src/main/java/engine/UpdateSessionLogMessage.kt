/*
 * Supplies the fixed log text used for a session update.
 */
package engine

internal object UpdateSessionLogMessage : () -> String {
    override fun invoke() = "StateSyncManager - update session"
}
