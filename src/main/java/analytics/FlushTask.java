/*
 * Sends every pending analytics event as one batch. When analytics is enabled and the set is not
 * empty, it copies the set, clears it, and uploads the copy, handing the same copy to a
 * SendCallback so a failed upload can requeue it.
 */
package analytics;

import java.util.HashSet;

class FlushTask implements Runnable {
    final Analytics analytics;

    FlushTask(Analytics analytics) {
        this.analytics = analytics;
    }

    @Override
    public void run() {
        if (!analytics.enabled) {
            return;
        }
        if (analytics.pendingEvents.isEmpty()) {
            return;
        }

        // Copying and then clearing means events queued during the upload go into a later batch
        // instead of this one.
        final HashSet batch = (HashSet) analytics.pendingEvents.clone();
        analytics.pendingEvents.clear();

        analytics.sender.uploadEvents(batch, new SendCallback(this, batch));
    }
}
