package app.flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Base for slots that can be allocated and freed.
 */
public abstract class AbstractSlotRegistry<F> {
  /**
   * Tries to allocate the slot for the given value and returns whether it succeeded.
   */
  public abstract boolean tryAllocateSlot(F flow);

  /**
   * Frees a previously allocated slot and returns the continuations to resume.
   */
  public abstract Continuation<Unit>[] freeSlotAndCollect(F flow);
}
