package api;

import androidx.annotation.NonNull;

import com.melvilia.basemanager.SdkConfig;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import analytics.Event2;

/**
 * Uploads the beacon SDK's analytics events: one batch of event payloads is posted as a JSON array to
 * {@code <SDK URL>/events}, off the caller's thread. The SDK URL is the setting (system property)
 * "melvilia.api.url", read at each upload; by default SdkConfig.PROD_URL.
 */
public class AnalyticsPoster {
    private final SdkConfig config;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public AnalyticsPoster(@NonNull SdkConfig config) {
        this.config = config;
    }

    public void uploadEvents(Set events, ResponseCallback callback) {
        final JSONArray batch = new JSONArray();
        for (Object event : events) {
            batch.put(((Event2) event).getPayload());
        }
        executor.execute(() -> post(batch, callback));
    }

    private void post(JSONArray batch, ResponseCallback callback) {
        int statusCode = 0;
        String error;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(System.getProperty("melvilia.api.url", SdkConfig.PROD_URL.toString()) + "/events");
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("User-Agent", config.getUserAgent());
            try (OutputStream out = connection.getOutputStream()) {
                out.write(batch.toString().getBytes(StandardCharsets.UTF_8));
            }
            statusCode = connection.getResponseCode();
            if (statusCode >= 200 && statusCode < 300) {
                callback.onSuccess(statusCode);
                return;
            }
            error = read(connection.getErrorStream());
        } catch (IOException e) {
            error = e.toString();
        } finally {
            if (connection != null) connection.disconnect();
        }
        Map<String, Object> result = new HashMap<>();
        result.put("error", error);
        result.put("status_code", statusCode);
        callback.onResponse(result);
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) return "";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        in.close();
        return bytes.toString("UTF-8");
    }
}
