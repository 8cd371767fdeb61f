/*
 * Handles the result of an analytics upload. On success it only logs the status code. On failure
 * it puts the batch back into the pending set for a later flush, logs the status and message, and
 * dispatches a network_down token when the status code is 0.
 */
package analytics;

import api.ResponseCallback;

import java.util.HashSet;
import java.util.Map;

import app.model.Token;

class SendCallback implements ResponseCallback {

    final FlushTask flushTask;
    final HashSet batch;

    SendCallback(FlushTask flushTask, HashSet batch) {
        this.flushTask = flushTask;
        this.batch = batch;
    }

    @Override
    public void onSuccess(Integer statusCode) {
        this.flushTask.analytics.logger.debug("Post Analytics success with status code " + statusCode.toString());
    }

    @Override
    public void onResponse(Map error) {
        // Requeuing goes first, so the events are kept even if logging below fails; re-added
        // events merge with equal pending ones in the HashSet.
        this.flushTask.analytics.pendingEvents.addAll(this.batch);

        // Log the failure; a status code of 0 is reported as the network being down
        String errorMessage = (String) error.get("error");
        Integer statusCode = (Integer) error.get("status_code");

        this.flushTask.analytics.logger.error(
                "Post Analytics failed with status code " + statusCode);
        this.flushTask.analytics.logger.error("ERROR: " + errorMessage);
        if (statusCode == 0) {
            this.flushTask.analytics.logger.debug("Sending network down notification");
            this.flushTask.analytics.listeners.dispatch(new Token("network_down"));
        }
    }
}
