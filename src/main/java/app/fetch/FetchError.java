/*
 * FetchException subclass whose message and message-with-cause constructors pass straight through
 * to it.
 */
package app.fetch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FetchError extends FetchException {
    public FetchError(@NonNull String message) {
        super(message);
    }

    public FetchError(@NonNull String message, @Nullable Throwable cause) {
        super(message, cause);
    }
}
