/*
 * Clears the scheduled flag on Analytics, so the next queued event can arm another flush.
 */
package analytics;

class ResetFlagTask implements Runnable {

    final Analytics analytics;

    ResetFlagTask(Analytics analytics) {
        this.analytics = analytics;
    }

    @Override
    public void run() {
        analytics.scheduled = false;
    }
}
