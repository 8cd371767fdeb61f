/*
 * Collects a flow on the DispatcherProvider dispatcher and reports loading, each value and any
 * error through callbacks. When the flow fails with a token error, the session is refreshed and
 * the same flow is collected once more. Errors from that second run go straight to error
 * reporting, so there is at most one refresh per call. Subclasses launch work in `scope`, which
 * runInScope swaps in for the duration of one action, and cancelScope stops the children of
 * whichever scope is current.
 */
package app.session

import app.account.AccountManager
import app.core.DispatcherProvider
import app.logging2.Logger
import app.text.format.isTokenError
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart

abstract class SessionFlowCollector(
    coroutineContext: CoroutineContext,
    private val accountManager: AccountManager
) {

    /**
     * CoroutineScope adds a Job when the context has none, so cancelChildren below has children to
     * reach.
     */
    private val defaultScope = CoroutineScope(coroutineContext)

    protected var scope: CoroutineScope = defaultScope
        private set

    /**
     * Only coroutines launched while action runs use the given scope; anything launched after it
     * returns uses defaultScope again.
     */
    fun runInScope(scope: CoroutineScope, action: () -> Unit) {
        this.scope = scope
        action()
        this.scope = defaultScope
    }

    /**
     * Cancelling only the children leaves the scope's Job active, so the collector can launch
     * again afterwards.
     */
    fun cancelScope() {
        // Only the running requests stop: the account collector is one shared instance, used again by the next screen.
        scope.coroutineContext.cancelChildren()
    }

    // The names the screens use to release the collector when they close.
    fun clear() = cancelScope()
    fun cancel() = cancelScope()
    fun close() = cancelScope()
    fun dispose() = cancelScope()
    fun release() = cancelScope()
    fun onCleared() = cancelScope()

    suspend fun <T> collectSession(
        flow: Flow<T>,
        onLoading: (Boolean) -> Unit,
        onSuccess: (value: T) -> Unit,
        onError: (throwable: Throwable) -> Unit
    ) {
        flow
            .onStart {
                onLoading(true)
            }
            .catch {
                // Every error other than a token error is rethrown to the next catch.
                when {
                    // On a token error the session is refreshed and the flow is collected again
                    it.isTokenError() -> {
                        accountManager
                            .refreshSession()
                            .flatMapConcat {
                                flow
                            }
                            .also {
                                emitAll(it)
                            }
                    }

                    else -> throw it
                }
            }
            .catch {
                // Cancellation only turns loading off, with no logging or onError call.
                onLoading(false)
                if (it !is CancellationException) {
                    val message = it.message ?: "Error without message"
                    Logger.logError(message)
                    Logger.logStackTrace(it.stackTraceToString())
                    onError(it)
                }
            }
            .onCompletion {
                // Also runs on normal completion and on cancellation, so loading never stays on.
                onLoading(false)
            }
            .onEach {
                onLoading(false)
                onSuccess(it)
            }
            .flowOn(DispatcherProvider.dispatcher())
            .collect()
    }

    /**
     * Without this name, both collectSession overloads compile to the same JVM signature.
     */
    @JvmName("collectFlowSession")
    suspend fun <T> Flow<T>.collectSession(
        onLoading: (Boolean) -> Unit,
        onSuccess: (value: T) -> Unit,
        onError: (throwable: Throwable) -> Unit
    ) = collectSession(this, onLoading, onSuccess, onError)
}
