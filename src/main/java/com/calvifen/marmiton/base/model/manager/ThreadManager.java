/*
 * Base for the manager classes, holding the shared worker pool and the helpers that run work off
 * the main thread and report back to it. Managers queue work with submitRunnable or the Thread
 * variants and do their reads or requests there. They finish through callSuccess,
 * callSuccessBoolean or callError, which post to the main looper and drop the result if the weakly
 * held listener is gone. Error codes are built by OR-ing a reason, a request method and a request
 * type. The guard methods report their own error before returning false, and two preferences files
 * keep the time of the last request per tag.
 */
package com.calvifen.marmiton.base.model.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calvifen.marmiton.base.Connectivity;
import com.calvifen.marmiton.base.model.WS.response.BooleanResponse;
import com.calvifen.marmiton.base.model.WS.response.MarmitonResponse2;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import static com.calvifen.marmiton.base.helper.ErrorManager.*;

public class ThreadManager {

    /**
     * Log tag also used by subclasses for their save timings.
     */
    protected static final String TAG = "MarmitonThreadManager";

    /**
     * Package-private root of the listener types, so the error helpers accept any of them.
     */
    interface ErrorManagerListener {
        void onLoadError(int errorResponse);
    }

    public interface ManagerListener <T> extends ErrorManagerListener {
        void onLoadSuccess(MarmitonResponse2<T> response);
    }

    public interface BooleanManagerListener extends ErrorManagerListener {
        void onLoadSuccess(BooleanResponse response);
    }

    //********************** VOLLEY CALLBACKS *******************

    static <T> void callSuccess(WeakReference<ManagerListener<T>> weakReference, final MarmitonResponse2<T> response) {

        final WeakReference<ManagerListener<T>> weak = weakReference;
        submitOnUIThread(new Runnable() {
            @Override
            public void run() {
                // A null reference or a collected listener means the response is dropped without a
                // callback.
                if (weak != null && weak.get() != null) {
                    weak.get().onLoadSuccess(response);
                }
            }
        });
    }

    public static void callErrorFromVolley(VolleyError error, WeakReference<? extends ErrorManagerListener> weakReference, int errorMethod, int errorType) {

        // A message made only of digits is taken as a numeric reason; for example, the message
        // "123" becomes 123 | errorMethod | errorType. A null error, an empty message or any other
        // text uses the unknown-failure reason.
        if (error != null && !TextUtils.isEmpty(error.getMessage()) && TextUtils.isDigitsOnly(error.getMessage())) {
            int code = Integer.parseInt(error.getMessage());
            callError(weakReference, code | errorMethod | errorType);
        } else {
            // no numeric code in the error
            callError(weakReference, ERROR_CODE_REQUEST_FAIL_UNKNOW | errorMethod | errorType);
        }
    }

    static void callError(WeakReference<? extends ErrorManagerListener> weakReference, int errorCode) {

        final WeakReference<? extends ErrorManagerListener> weak = weakReference;
        final int code = errorCode;
        submitOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (weak != null && weak.get() != null) {
                    // Runs on the main thread; nothing happens if the listener was collected.
                    weak.get().onLoadError(code);
                }
            }
        });


    }

    /**
     * Adapts a Volley success callback to the weakly held boolean listener, delivering on the main
     * thread.
     */
    static Response.Listener<BooleanResponse> getSuccessListener(final WeakReference<BooleanManagerListener> weakReference) {
        return new Response.Listener<BooleanResponse>() {
            @Override
            public void onResponse(BooleanResponse response) {
                callSuccessBoolean(weakReference, response);
            }
        };
    }

    static Response.ErrorListener getErrorListener(final WeakReference<? extends ErrorManagerListener> weakReference, final int errorMethod, final int errorType) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                int code;
                // The same digits-only rule as in callErrorFromVolley decides the reason, and both
                // branches add the method and type bits.
                if (TextUtils.isEmpty(error.getMessage()) || !TextUtils.isDigitsOnly(error.getMessage())) {
                    // no numeric code in the error
                    code = 0x400 | errorMethod | errorType;
                } else {
                    code = Integer.parseInt(error.getMessage()) | errorMethod | errorType;
                }
                callError(weakReference, code);
            }
        };
    }

    static void callSuccessBoolean(WeakReference<BooleanManagerListener> weakReference, final BooleanResponse response) {

        final WeakReference<BooleanManagerListener> weak = weakReference;
        submitOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (weak != null && weak.get() != null) {
                    weak.get().onLoadSuccess(response);
                }
            }
        });
    }

    /********************* ERROR METHODS *******************/

    static boolean hasUserAndConnectivity(Context ctx, WeakReference<? extends ErrorManagerListener> weakReference, int errorType) {
        // The user is checked first and && stops at the first failure, so at most one error is
        // reported.
        return hasUser(weakReference, errorType) && hasConnectivity(ctx, weakReference, errorType);
    }

    static boolean hasConnectivity(Context ctx, WeakReference<? extends ErrorManagerListener> weakReference, int errorType) {

        boolean result = false;

        // A null context returns false without reporting anything.
        if (ctx != null) {
            // Mode 0 is the only mode treated as offline; every other value passes.
            if (Connectivity.getConnectivityMode(ctx) == 0) {
                callError(weakReference, ERROR_CODE_REQUEST_FAIL_NO_CONNECTIVITY | errorType);
            } else {
                result = true;
            }
        }

        return result;
    }

    static boolean hasUser(WeakReference<? extends ErrorManagerListener> weakReference, int errorType) {

        // Starts true so a connected user passes without any callback.
        boolean result = true;

        // The ERROR_CODE_REQUEST_FAIL_NO_CONNECTED_USER reason marks a call made without a connected user.
        if (!UserManager.getInstance().isConnected()) {
            callError(weakReference, ERROR_CODE_REQUEST_FAIL_NO_CONNECTED_USER | errorType);
            result = false;
        }

        return result;
    }

    static void updateUserRequestTime(Context ctx, String tag) {

        if (ctx != null) {
            // Kept in a separate preferences file from updateRequestTime, so user-scoped and
            // general timestamps never share keys.
            SharedPreferences shared = ctx.getSharedPreferences(
                    "com.calvifen.marmiton.user.request", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = shared.edit();
            editor.putLong(tag, Calendar.getInstance().getTimeInMillis());
            editor.apply();
        }
    }

    static void updateRequestTime(Context ctx, String tag) {

        if (ctx != null) {
            // ShelfManager reads shelves_last_update from this file for its freshness check.
            SharedPreferences shared = ctx.getSharedPreferences(
                    "com.calvifen.marmiton.recipe", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = shared.edit();
            editor.putLong(tag, Calendar.getInstance().getTimeInMillis());
            editor.apply();
        }
    }

    /***************************** MANAGE THREAD EXECUTOR **********************/

    private static final int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
    /**
     * Idle time, in seconds, before threads above the core count are stopped.
     */
    private static final int KEEP_ALIVE_TIME = 60;
    /**
     * Core size equals the processor count. Tasks beyond the busy threads wait in an unbounded
     * FIFO queue, so submissions are never turned away for lack of room.
     */
    private static final ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(NUMBER_OF_CORES, NUMBER_OF_CORES * 3,
            KEEP_ALIVE_TIME, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    public static void submitThreadWithLowPriority(Thread thread) {
        if (thread != null) {
            thread.setPriority(Thread.MAX_PRIORITY);
            threadPoolExecutor.submit(thread);
        }
    }

    public static void submitThread(Thread thread) {
        if (thread != null) {
            // The Thread is used only as a Runnable: its run() executes on a pool worker and
            // start() is never called.
            threadPoolExecutor.submit(thread);
        }
    }

    public static void submitRunnable(Runnable runnable) {
        if (runnable != null) {
            threadPoolExecutor.submit(runnable);
        }
    }

    public static void submitOnUIThread(Runnable runnable) {
        // post queues the runnable on the main looper even when called from the main thread, so it
        // runs after the current message finishes.
        new Handler(Looper.getMainLooper()).post(runnable);
    }


    public static void purge() {
        // Removes cancelled tasks still waiting in the queue; running tasks are not affected.
        threadPoolExecutor.purge();
    }
}
