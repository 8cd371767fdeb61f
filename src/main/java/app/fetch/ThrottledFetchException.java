/*
 * Fetch failure for throttling that stores a retry delay in milliseconds; the one-argument form
 * supplies a default message.
 */
package app.fetch;

public class ThrottledFetchException extends FetchException {
    private final long retryAfterMillis;

    public ThrottledFetchException(long retryAfterMillis) {
        this("Fetch was throttled.", retryAfterMillis);
    }

    public ThrottledFetchException(String message, long retryAfterMillis) {
        super(message);
        this.retryAfterMillis = retryAfterMillis;
    }
}
