package api;

import java.util.Map;

/** Outcome of one upload: the status code of a success, or a map with "error" and "status_code" (0: no network). */
public interface ResponseCallback {
    void onSuccess(Integer statusCode);

    void onResponse(Map error);
}
