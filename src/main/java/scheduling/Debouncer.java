package scheduling;

import android.os.Handler;
import android.os.Looper;

/** Runs only the last task handed in within the delay (milliseconds), on the main thread. */
public class Debouncer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long delayMillis;
    private Runnable pending;

    public Debouncer(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    public void setDelay(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    public synchronized void debounce(Runnable task) {
        if (pending != null) handler.removeCallbacks(pending);
        pending = () -> {
            synchronized (Debouncer.this) {
                pending = null;
            }
            task.run();
        };
        handler.postDelayed(pending, delayMillis);
    }
}
