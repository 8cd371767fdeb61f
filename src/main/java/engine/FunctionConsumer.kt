package engine

import io.reactivex.functions.Consumer

internal class FunctionConsumer<T : Any>(
    private val function: (T) -> Unit
) : Consumer<T> {
    /**
     * Adapts a Kotlin lambda to RxJava's Consumer; T is non-null because RxJava rejects null
     * values.
     */
    override fun accept(t: T) = function.invoke(t)
}
