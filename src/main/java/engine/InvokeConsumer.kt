/*
 * Adapts a one-argument Kotlin function to an RxJava consumer, discarding its result.
 */
package engine

import io.reactivex.functions.Consumer

internal class InvokeConsumer(private val function: Function1<Any?, Any?>) : Consumer<Any?> {

    override fun accept(value: Any?) {
        function(value)
    }

}
