package app.base;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Base of the remote config fetch exceptions: a checked exception whose message is required.
 */
public class BaseException extends Exception {
    public BaseException(@NonNull String message) {
        super(message);
    }

    public BaseException(@NonNull String message, @Nullable Throwable cause) {
        super(message, cause);
    }
}
