/*
 * Implemented by types that expose a numeric error code.
 */
package app.fetch;

public interface ErrorCodeProvider {
    int getErrorCode();
}
