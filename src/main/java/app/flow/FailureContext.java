/*
 * Coroutine context that carries a throwable alongside another context. Every context operation is
 * forwarded unchanged to that context, so the failure can be read only through its field.
 */
package app.flow;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.JvmField;
import kotlin.jvm.functions.Function2;

/**
 * A CoroutineContext that carries a failure and delegates all operations to another context.
 */
public final class FailureContext implements CoroutineContext {
  @JvmField
  public final Throwable failure;
  private final CoroutineContext delegate;

  public FailureContext(Throwable failure, CoroutineContext delegate) {
    this.failure = failure;
    this.delegate = delegate;
  }


  @Override
  public <R> R fold(R initial, Function2<? super R, ? super Element, ? extends R> operation) {
    return delegate.fold(initial, operation);
  }

  @Override
  public <E extends Element> E get(Key<E> key) {
    return delegate.get(key);
  }

  @Override
  public CoroutineContext minusKey(Key<?> key) {
    return delegate.minusKey(key);
  }

  /**
   * Neither plus nor minusKey wraps its result in a FailureContext, so the failure is not carried
   * into the returned context.
   */
  @Override
  public CoroutineContext plus(CoroutineContext context) {
    return delegate.plus(context);
  }
}
