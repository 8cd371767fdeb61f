/*
 * Base type for fetch failures: a BaseException carrying a message and an optional cause.
 */
package app.fetch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.base.BaseException;

public class FetchException extends BaseException {
    public FetchException(@NonNull String message) {
        super(message);
    }

    public FetchException(@NonNull String message, @Nullable Throwable cause) {
        super(message, cause);
    }
}
