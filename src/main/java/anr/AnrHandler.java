package anr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.taboola.android.Taboola;
import com.taboola.android.global_components.network.handlers.TBLKustoHandler;
import com.taboola.android.utils.h_2;
import com.taboola.android.utils.n_2;
import com.taboola.lightnetwork.protocols.http.HttpError;
import com.taboola.lightnetwork.protocols.http.HttpManager;
import com.taboola.lightnetwork.protocols.http.HttpResponse;

import config.ConfigManager;

import core.AppContextHolder;
import core.ConfigurationListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import report.AnrReport;

/**
 * Thread which checks, every 5 seconds, that the main thread is not stuck.
 */
public class AnrHandler extends Thread implements ConfigurationListener {
    private static final String TAG = AnrHandler.class.getSimpleName();
    /**
     * Handler of the main thread
     */
    private final Handler mainHandler;
    /**
     * Set when the checking loop has to end
     */
    private volatile boolean stopped;
    /**
     * Empty task posted to the main thread to detect whether its message queue is still processed
     */
    private final Runnable pingTask;

    /**
     * ANR configuration/settings
     */
    private ConfigManager config;

    /**
     * Constructor
     * @param config {@link ConfigManager} holding the system configuration
     */
    public AnrHandler(@NonNull ConfigManager config) {
        // The thread is not started here. It starts only from onConfigurationReady.
        stopped = false; // Thread state
        this.config = config;
        config.registerListener(this);
        mainHandler = new Handler(Looper.getMainLooper());
        pingTask = new Runnable() {
            @Override
            public void run() {
                // Does Nothing.
                // Once this posted into the UI thread message queue any messages posted later will hit the queue AFTER this task.
            }
        };
        // Reports saved by an earlier run are sent and cleared on construction, before any check
        // runs.
        sendSavedReports();
    }

    /**
     * Sends an ANR report to Kusto
     * @param reportId report key, its ID and also the creation timestamp
     * @param threadState thread state retrieved from<br/>
     *                    {@link Thread#getStackTrace()}
     */
    private void reportToKusto(@NonNull String reportId, @NonNull String threadState) {
        AnrReport report = new AnrReport(threadState, reportId);
        TBLKustoHandler kustoHandler = Taboola.getTaboolaImpl()
                .getNetworkManager()
                .getKustoHandler();
        if (kustoHandler != null) {
            // The send result is only logged. There is no retry, and the report is not saved again
            // on error.
            kustoHandler.sendEventToKusto(report, new HttpManager.NetworkResponse() {
                @Override
                public void onError(HttpError error) {
                    h_2.a(getTag(), "TBLANRHandler | reportFailureToKusto() | Fetch failure, error: " + error);
                }

                @Override
                public void onResponse(HttpResponse response) {
                    h_2.a(getTag(), "TBLANRHandler | reportSuccessToKusto() | Fetch success, response: " + response);
                }
            });
        } else {
            h_2.b(TAG, "TBLANRHandler | TBLKustoHandler is null when trying to send a report");
        }
    }

    /**
     * Saves a report to shared preferences
     * @param reportId report ID
     * @param reportErrorTrace report error trace
     */
    private void saveReport(@NonNull String reportId, @NonNull String reportErrorTrace) {
        Context context = AppContextHolder.getInstance().getApplicationContext();
        if(context != null) {
            HashMap<String, String> threadStates = n_2.b(context);
            // An existing id is not overwritten. The ids are millisecond timestamps, so of two
            // saves in the same millisecond only the first is kept.
            if(!threadStates.containsKey(reportId)) {
                threadStates.put(String.valueOf(reportId), reportErrorTrace);
                n_2.C(context, threadStates);
            }
        } else {
            h_2.b(TAG, "TBLANRHandler | Failed saving report since context is null");
        }
    }

    /**
     * Retrieves the stored reports from shared preferences and sends them to Kusto.
     */
    private void sendSavedReports() {
        Context context = AppContextHolder.getInstance().getApplicationContext();
        if(context != null) {
            HashMap<String, String> threadStates = n_2.b(context);
            Iterator<Map.Entry<String, String>> iterator = threadStates.entrySet().iterator();
            while(iterator.hasNext()) {
                Map.Entry<String, String> reportEntry = iterator.next();
                reportToKusto(reportEntry.getKey(), reportEntry.getValue());
                // Each entry is removed right after its send is started, whatever the outcome. The
                // emptied map is then written back.
                iterator.remove();
            }
            n_2.C(context, threadStates);
        } else {
            h_2.b(TAG, "TBLANRHandler | Failed sending report since context is null");
        }
    }

    /**
     * Configuration callback: unregisters and starts the thread when the handler is enabled
     */
    @Override
    public void onConfigurationReady() {
        // Unregistering first makes this callback act only once. A Thread can be started only
        // once.
        config.unregisterListener(this);
        if(isAnrHandlerEnabled()) {       // if configuration enabled.
            // When the configuration disables the handler, the thread is never started.
            start();    // Interface is the thread
        }
    }

    /**
     * Removes pending ping messages and sets the stop flag
     */
    public void stopChecking() {
        // The loop tests the flag only at its top, so a sleep in progress still finishes, which
        // can take up to 5 s.
        mainHandler.removeCallbacks(pingTask);
        stopped = true;
    }

    /**
     * Configuration error callback
     * @param errorMessage error message
     */
    @Override
    public void onError(@NonNull String errorMessage) {
        config.unregisterListener(this);
        h_2.b(TAG, errorMessage);
    }

    /**
     * Runnable method implementation, the main thread loop.
     */
    @Override
    public void run() {
        while (!this.isInterrupted() && !stopped) {
            // Posting at the front puts the ping ahead of pending work, so a responsive main
            // thread consumes it almost at once.
            mainHandler.postAtFrontOfQueue(pingTask);
            try {
                // The main thread has this 5000 ms window to run the ping.
                Thread.sleep(5000);
            } catch (InterruptedException e) {  // Corrupted Thread state
                h_2.c(TAG, String.format("Unable to call thread sleep to check possible ANR, received message %s", e.getLocalizedMessage()), e);
                Thread.currentThread().interrupt();
                break;
            }
            // Posted runnables carry what 0, so any runnable still queued on this handler after
            // the window counts as a hang.
            if (mainHandler.hasMessages(0)) {   // The message exists and the ping task wasn't consumed.
                StringBuilder threadSysStateSbr = new StringBuilder();
                h_2.b(TAG, "ANR Occurred");
                Map<Thread, StackTraceElement[]> threads = Thread.getAllStackTraces();
                for (Thread i : threads.keySet()) {
                    for (StackTraceElement j : i.getStackTrace()) {
                        // Class, method and line number are appended with no separators. The
                        // builder is reset after each thread.
                        threadSysStateSbr.append(j.getClassName())
                                .append(j.getMethodName())
                                .append(j.getLineNumber());
                    }
                    // Only the first thread other than this one whose trace passes the check is
                    // saved, keyed by the current time in milliseconds.
                    if(com.taboola.android.utils.e_2.a(threadSysStateSbr.toString()) && !isCurrentThread(i)) {
                        saveReport(String.valueOf(System.currentTimeMillis()), threadSysStateSbr.toString());
                        break;
                    }
                    threadSysStateSbr.setLength(0);
                }
                // One detected hang ends the loop, and no further checks run on this thread.
                stopped = true;
            }
        }
    }

    /**
     * Getter for the Tag used in log messages
     * @return class tag
     */
    static String getTag() {
        return TAG;
    }

    /**
     * Compares current thread id with provided {@code thread}
     * @param thread another thread to compare with
     * @return true if thread's is the current thread's
     */
    private boolean isCurrentThread(Thread thread) {
        return thread.getId() == Thread.currentThread().getId();
    }

    /**
     * ANR Handler is enabled unless the configuration disables it
     * @return true if the configuration does not disable the ANR handler
     */
    private boolean isAnrHandlerEnabled() {
        // A missing key defaults to false, so the handler is enabled unless the configuration
        // disables it.
        return !(config.getBooleanValue("disableAnrHandler", false));
    }

}
