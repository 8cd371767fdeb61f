package app.flow;

import java.util.concurrent.CancellationException;

import kotlin.jvm.JvmField;

/**
 * Exception that carries a value and aborts a flow once no more elements are needed.
 */
public final class AbortFlowException extends CancellationException {
  @JvmField
  public final transient Object value;

  public AbortFlowException(Object value) {
    super("Flow was aborted, no more elements needed");
    this.value = value;
  }

  /**
   * The stack trace is left empty because this exception only signals an early stop, which keeps
   * each throw cheap.
   */
  @Override
  public Throwable fillInStackTrace() {
    setStackTrace(new StackTraceElement[0]);
    return this;
  }
}
