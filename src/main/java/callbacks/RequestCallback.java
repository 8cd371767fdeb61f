package callbacks;

import reporting.ApiError;

/** Outcome of one HTTP request of the SDK. */
public interface RequestCallback {
    void onNoConnection();

    void onSuccess(Object response);

    void onError(ApiError error);
}
