/*
 * Starts Kotlin coroutines through SegmentEventProcessor's cancellable resume. Each entry
 * intercepts a continuation and resumes it with Unit. Anything thrown while creating or starting
 * it is sent as a failure to the given completion and also propagates to the caller unchecked.
 */
package coroutines;

import dispatch.SegmentEventProcessor;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class CoroutineUtilsKt {
    // Resumes the completion with the failure, then rethrows it.
    private static final void resumeWithException(Continuation<?> continuation, Throwable th) {
        Result.Companion companion = Result.Companion;
        continuation.resumeWith(Result.b(ResultKt.createFailure(th)));
        throw sneakyThrow(th);
    }

    /**
     * Builds the coroutine from the suspend function, its receiver and completion, so the first
     * resume runs its body; the cancellation handler, possibly null, goes to the processor
     * unchanged.
     */
    public static final <R, T> void startCoroutineCancellable(Function2<? super R, ? super Continuation<? super T>, ? extends Object> startCoroutineCancellable, R r, Continuation<? super T> completion, Function1<? super Throwable, Unit> function1) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(startCoroutineCancellable, r, completion));
            Result.Companion companion = Result.Companion;
            SegmentEventProcessor.resumeCancellableWith(intercepted, Result.b(Unit.INSTANCE), function1);
        } catch (Throwable th) {
            resumeWithException(completion, th);
        }
    }

    /**
     * Starts an existing continuation with no cancellation handler, passing null with mask 2 to
     * the $default form. Failures go to fatalCompletion, which may differ from the started
     * continuation.
     */
    public static final void startCoroutineCancellable(Continuation<? super Unit> startCoroutineCancellable, Continuation<?> fatalCompletion) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(startCoroutineCancellable);
            Result.Companion companion = Result.Companion;
            SegmentEventProcessor.resumeCancellableWith$default(intercepted, Result.b(Unit.INSTANCE), null, 2, null);
        } catch (Throwable th) {
            resumeWithException(fatalCompletion, th);
        }
    }

    // Bit 4 of the mask marks the cancellation handler as not given.
    public static void startCoroutineCancellable$default(Function2 function, Object receiver, Continuation completion, Function1 onCancellation, int mask, Object unused) {
        // For example mask 4 drops the handler even when one is passed, while mask 0 forwards it.
        startCoroutineCancellable(function, receiver, completion, (mask & 4) != 0 ? null : onCancellation);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
