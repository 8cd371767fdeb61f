package app.flow;

import adflow.AdFlowCollector;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * A special-purpose collector that does not do anything on emit.
 */
public final class NoOpCollector implements AdFlowCollector<Object> {
  public static final NoOpCollector instance = new NoOpCollector();

  /**
   * Returns Unit at once and never suspends, so emitted values are dropped without delay.
   */
  @Override
  public Object emit(Object value, Continuation<? super Unit> continuation) {
    return Unit.INSTANCE;
  }

  private NoOpCollector() {
  }
}
