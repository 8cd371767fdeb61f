/*
 * Singleton continuation with an empty coroutine context that discards every result it is resumed
 * with.
 */
package app.flow;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

final class EmptyContinuation implements Continuation<Object> {
  public static final EmptyContinuation instance;

  @Override
  public CoroutineContext getContext() {
    return context;
  }

  @Override
  public void resumeWith(Object result) {
    // nothing, empty
  }

  private EmptyContinuation() {
  }

  private static final CoroutineContext context;

  static {
    // Both statics are set in this block, and getContext returns the shared EmptyCoroutineContext.
    instance = new EmptyContinuation();
    context = EmptyCoroutineContext.INSTANCE;
  }
}
