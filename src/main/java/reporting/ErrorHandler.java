package reporting;

import android.content.Context;
import android.text.format.DateUtils;

import com.lorveria.helper.LogManager;
import com.lorveria.helper.PreferenceHelper;
import com.lorveria.network.ApiManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.remote.RemoteParameters;
import app.config.ErrorReportSettings;
import callbacks.RequestCallback;

/**
 * Collects the SDK's errors in its preferences (up to the configured buffer size) and posts them
 * to the errors endpoint when the post interval has passed.
 */
public class ErrorHandler {
    private static final String KEY_ERRORS = "SPT_STORED_ERRORS";
    private static final String KEY_LAST_POST = "SPT_ERRORS_LAST_POST";
    private static final String KEY_LAST_ATTEMPT = "SPT_ERRORS_LAST_ATTEMPT";

    private final Context context;

    public ErrorHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized void handleError(Context context, ApiError error) {
        if (error == null) return;
        LogManager.log("ErrorHandler", error.toString(), LogManager.Level.ERROR);
        ErrorReportSettings settings = RemoteParameters.Companion.getInstance(this.context).getErrorReportSettings();
        if (!settings.isCollectActivated()) return;
        JSONArray errors = stored();
        errors.put(error.toJson());
        while (errors.length() > settings.getActiveArrayBufferSize()) errors.remove(0);
        PreferenceHelper.putJSONArray(this.context, KEY_ERRORS, errors);
    }

    /** Posts the stored errors; they are dropped once the server has them. */
    public void postErrors(Context context, String deviceId, String privacyId, ApiManager apiManager) {
        JSONArray errors = stored();
        if (errors.length() == 0 || apiManager == null) return;
        ErrorReportSettings settings = RemoteParameters.Companion.getInstance(this.context).getErrorReportSettings();
        long hour = DateUtils.HOUR_IN_MILLIS;
        if (!app.time.TimeWindowUtils.shouldTrigger(PreferenceHelper.getLong(this.context, KEY_LAST_POST),
                settings.getPostTimeInterval() * hour,
                PreferenceHelper.getLong(this.context, KEY_LAST_ATTEMPT),
                settings.getAttemptPostTimeInterval() * hour)) return;
        PreferenceHelper.putLong(this.context, KEY_LAST_ATTEMPT, System.currentTimeMillis());
        JSONObject body = new JSONObject();
        try {
            body.put("deviceId", deviceId);
            body.put("privacyId", privacyId);
            body.put("errors", errors);
        } catch (JSONException e) {
            return;
        }
        apiManager.sendErrors(context, body, new RequestCallback() {
            @Override
            public void onNoConnection() { }

            @Override
            public void onSuccess(Object response) {
                dropSent(errors);
                PreferenceHelper.putLong(ErrorHandler.this.context, KEY_LAST_POST, System.currentTimeMillis());
            }

            @Override
            public void onError(ApiError error) { }
        });
    }

    private JSONArray stored() {
        JSONArray errors = PreferenceHelper.retrieveJSONArray(context, KEY_ERRORS);
        return errors == null ? new JSONArray() : errors;
    }

    private synchronized void dropSent(JSONArray sent) {
        List<String> pending = new ArrayList<>();
        for (int i = 0; i < sent.length(); i++) pending.add(String.valueOf(sent.opt(i)));
        JSONArray current = stored();
        JSONArray remaining = new JSONArray();
        for (int i = 0; i < current.length(); i++) {
            Object item = current.opt(i);
            if (!pending.remove(String.valueOf(item))) remaining.put(item);
        }
        PreferenceHelper.putJSONArray(context, KEY_ERRORS, remaining);
    }
}
