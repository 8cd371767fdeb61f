package app.flow;

import adflow.AdFlow;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import channel.OverflowPolicy;

/**
 * A flow that can be fused with a context, a capacity and an overflow policy.
 */
public interface FusibleFlow<T> extends AdFlow<T> {
  /**
   * Fuses this flow with the following operators.
   */
  AdFlow<T> fuse(CoroutineContext context, int capacity, OverflowPolicy onOverflow);

  /**
   * Fills in defaulted arguments. Each set bit in mask replaces one parameter with its default.
   */
  final class FuseDefaults {
    // Default implementation for "fuse" uses the default parameters
    public static AdFlow fuse(FusibleFlow flow, CoroutineContext context, int capacity, OverflowPolicy onOverflow, int mask, Object marker) {
      // A non-null marker means a super call with default arguments, which this path rejects.
      if (marker != null) {
        throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: fuse");
      } else {
        // Bit 1 gives the empty context, bit 2 gives capacity -3 and bit 4 gives SUSPEND. For
        // example, mask 6 keeps only the given context.
        return flow.fuse(
            (mask & 1) != 0 ? EmptyCoroutineContext.INSTANCE : context,
            (mask & 2) != 0 ? -3 : capacity,
            (mask & 4) != 0 ? OverflowPolicy.SUSPEND : onOverflow);
      }
    }
  }
}
