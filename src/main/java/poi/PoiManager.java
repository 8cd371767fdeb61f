package poi;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import geolocation.GeolocationHandler;
import preferences.PreferencesHelper;

/**
 * The points of interest around the last location handled (PREV_LAT, PREV_LON): asked of the SDK's server
 * and kept in the SDK's store under "POIS".
 */
public class PoiManager {
    private final PreferencesHelper preferences;

    public PoiManager(Context context) {
        preferences = new PreferencesHelper(context);
    }

    /** Calls done once the refresh is over, whether or not the server answered. */
    public void refreshPois(Runnable done) {
        new Thread(() -> {
            float lat = preferences.getFloat("PREV_LAT");
            float lon = preferences.getFloat("PREV_LON");
            if (!Float.isNaN(lat) && !Float.isNaN(lon)) {
                String answer = GeolocationHandler.request("GET", "pois?lat=" + lat + "&lon=" + lon, null);
                try {
                    if (answer != null) {
                        preferences.putString("POIS", new JSONObject(answer).getJSONArray("pois").toString()).apply();
                    }
                } catch (JSONException e) {
                    Log.e("PoiManager", "Could not read the points of interest", e);
                }
            }
            done.run();
        }).start();
    }
}
