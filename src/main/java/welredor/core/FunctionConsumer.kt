package welredor.core

/**
 * Adapts a Kotlin function to RxJava's Consumer; the function's result is discarded.
 */
internal class FunctionConsumer(
    private val action: (Any?) -> Any?
) : io.reactivex.functions.Consumer<Any?> {

    override fun accept(t: Any?) {
        action(t)
    }
}
