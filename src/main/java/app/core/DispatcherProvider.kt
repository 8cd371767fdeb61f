package app.core

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Contexts of the view models: callbacks run on the main thread, each view model gets its own job
 * so that cancelling one leaves the others running. The flows themselves run on dispatcher().
 */
object DispatcherProvider {
    val default: CoroutineContext
        get() = Dispatchers.Main + SupervisorJob()
    val defaultContext: CoroutineContext
        get() = default

    fun default(): CoroutineContext = default
    fun defaultContext(): CoroutineContext = default
    fun defaultCoroutineContext(): CoroutineContext = default
    fun dispatcher(): CoroutineDispatcher = Dispatchers.IO
    fun main(): CoroutineDispatcher = Dispatchers.Main
}
