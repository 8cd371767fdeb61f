/*
 * Fetch failure that also records a status code. Either constructor sets it once, and
 * getStatusCode() reads it.
 */
package app.fetch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class HttpFetchException extends FetchException {
    private final int statusCode;

    public HttpFetchException(int statusCode, @NonNull String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public HttpFetchException(int statusCode, @NonNull String message, @Nullable Throwable cause) {
        super(message, cause);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return this.statusCode;
    }
}
