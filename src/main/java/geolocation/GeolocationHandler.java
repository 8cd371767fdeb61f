package geolocation;

import android.location.Location;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import preferences.PreferencesHelper;
import utils.DateFormatHelper;

/**
 * The geolocation SDK's core: sends the locations and geofence transitions that its jobs hand over to the
 * SDK's server and fetches the SDK's configuration from it. The server's base URL (ending with '/') is the
 * system property "garvaza.api.url"; without it, or when the server fails, nothing is sent and the SDK goes on.
 */
public class GeolocationHandler {
    private static final String TAG = "GeolocationHandler";

    public interface ConfigurationCallback {
        void onConfiguration(String configuration);
    }

    private final PreferencesHelper preferences;

    public GeolocationHandler(PreferencesHelper preferences) {
        this.preferences = preferences;
    }

    /** Calls back, from a background thread, only once the server answered. */
    public void fetchConfiguration(ConfigurationCallback callback) {
        new Thread(() -> {
            String configuration = request("GET", "configuration", null);
            if (configuration != null) {
                callback.onConfiguration(configuration);
            }
        }).start();
    }

    public void handleLocation(Location location) {
        try {
            JSONObject body = new JSONObject()
                    .put("lat", location.getLatitude())
                    .put("lon", location.getLongitude())
                    .put("accuracy", location.getAccuracy())
                    .put("provider", location.getProvider())
                    .put("time", DateFormatHelper.format(new Date(location.getTime())));
            request("POST", "locations", body);
        } catch (JSONException e) {
            Log.e(TAG, "Could not write the location", e);
        }
    }

    /** Sent with the last location handled, where the transition took place. */
    public void handleGeofence(String requestId, boolean entering) {
        try {
            JSONObject body = new JSONObject()
                    .put("id", requestId)
                    .put("transition", entering ? "enter" : "exit")
                    .put("time", DateFormatHelper.format(new Date()));
            float lat = preferences.getFloat("PREV_LAT");
            float lon = preferences.getFloat("PREV_LON");
            if (!Float.isNaN(lat) && !Float.isNaN(lon)) {
                body.put("lat", lat).put("lon", lon);
            }
            request("POST", "geofences", body);
        } catch (JSONException e) {
            Log.e(TAG, "Could not write the geofence event", e);
        }
    }

    /** The server's answer to method path (with body as JSON, if any), or null when there is none. */
    public static String request(String method, String path, JSONObject body) {
        String base = System.getProperty("garvaza.api.url");
        if (base == null) {
            Log.d(TAG, "No server set (garvaza.api.url): " + method + " " + path + " not sent");
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(base + path).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            if (connection.getResponseCode() / 100 != 2) {
                Log.e(TAG, method + " " + path + " failed: HTTP " + connection.getResponseCode());
                return null;
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    answer.write(buffer, 0, n);
                }
            }
            return answer.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, method + " " + path + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
