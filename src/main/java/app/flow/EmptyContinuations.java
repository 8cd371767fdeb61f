package app.flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.JvmField;

/**
 * A reusable empty array of continuations.
 */
public final class EmptyContinuations {
  /**
   * A shared zero-length array, returned when there are no continuations to resume.
   */
  @JvmField
  public static final Continuation<Unit>[] EMPTY = new Continuation[0];
}
