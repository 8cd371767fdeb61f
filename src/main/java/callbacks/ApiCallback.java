package callbacks;

import android.content.Context;

import org.json.JSONObject;

import reporting.ApiError;

/** Outcome of an SDK API call, on the main thread. */
public interface ApiCallback {
    void onSuccess(Context context, JSONObject response);

    void onError(Context context, ApiError error);

    void onFailure(Context context);

    /** No usable connection: by default the same as a failure. */
    default void onNoConnection(Context context) {
        onFailure(context);
    }
}
