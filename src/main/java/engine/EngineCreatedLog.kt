/*
 * Supplies a fixed log message announcing that an engine was created.
 */
package engine

internal object EngineCreatedLog : Function0<String> {

    override fun invoke() = "Created engine..."

}
