package reporting;

import org.json.JSONException;
import org.json.JSONObject;

/** An error of the SDK: where it happened, what, an optional stack or detail and extra data. */
public class ApiError {
    private final String source;
    private final String message;
    private final String detail;
    private final JSONObject extra;
    private final long date = System.currentTimeMillis();

    public ApiError(String message) {
        this("Android SDK", message, null, null);
    }

    public ApiError(String source, String message, String detail, JSONObject extra) {
        this.source = source;
        this.message = message;
        this.detail = detail;
        this.extra = extra;
    }

    public String getSource() { return source; }

    public String getMessage() { return message; }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("source", source);
            json.put("message", message);
            if (detail != null) json.put("detail", detail);
            if (extra != null) json.put("data", extra);
            json.put("date", date);
        } catch (JSONException ignored) {
            // every value above is a plain string, number or object
        }
        return json;
    }

    @Override
    public String toString() {
        return source + ": " + message;
    }
}
