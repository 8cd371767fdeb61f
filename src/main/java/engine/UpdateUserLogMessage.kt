/*
 * Supplies the fixed log text used for a user update.
 */
package engine

internal object UpdateUserLogMessage : () -> String {
    override fun invoke() = "StateSyncManager - update user"
}
