/*
 * Supplies a fixed log message announcing that an engine was initialized.
 */
package engine

internal object EngineInitializedLog : Function0<String> {

    override fun invoke() = "Initialized engine..."

}
