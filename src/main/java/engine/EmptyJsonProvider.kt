/*
 * Supplies the literal empty JSON object text "{}" on every call.
 */
package engine

object EmptyJsonProvider : () -> String {
    override fun invoke() = "{}"
}
