package app.core

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Contexts of the view models: callbacks run on the main thread, each view model gets its own job
 * so that cancelling one leaves the others running. SessionFlowCollector runs a flow and the
 * screens' callbacks on dispatcher() (flowOn closes the chain), so it is the main thread too; the
 * REST calls suspend off it.
 */
object DispatcherProvider {
    val default: CoroutineContext
        get() = Dispatchers.Main + SupervisorJob()
    val defaultContext: CoroutineContext
        get() = default

    fun default(): CoroutineContext = default
    fun defaultContext(): CoroutineContext = default
    fun defaultCoroutineContext(): CoroutineContext = default
    fun dispatcher(): CoroutineDispatcher = Dispatchers.Main
    fun main(): CoroutineDispatcher = Dispatchers.Main
}
