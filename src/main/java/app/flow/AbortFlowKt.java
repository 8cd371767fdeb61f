package app.flow;

/**
 * Rethrows the given exception if it bears a value different from the specified `value`.
 */
public final class AbortFlowKt {
  /**
   * Values are compared by identity. Only an exception carrying this exact owner object is
   * swallowed; any other one propagates.
   */
  public static final void rethrowIfForeign(AbortFlowException exception, Object value) {
    if (exception.value != value) {
      throw exception;
    }
  }
}
