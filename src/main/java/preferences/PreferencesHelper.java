package preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The geolocation SDK's store (shared preferences "geolocation_sdk"): the configuration its server sends,
 * the last location handled (PREV_LAT, PREV_LON, PREV_DATE) and the points of interest around it.
 * The put methods hand back the editor, so that callers chain them and apply once.
 */
public class PreferencesHelper {
    protected final SharedPreferences preferences;

    public PreferencesHelper(Context context) {
        preferences = context.getSharedPreferences("geolocation_sdk", Context.MODE_PRIVATE);
    }

    public void saveConfiguration(String configuration) {
        preferences.edit().putString("CONFIGURATION", configuration).apply();
    }

    public SharedPreferences.Editor putFloat(String key, float value) {
        return preferences.edit().putFloat(key, value);
    }

    public SharedPreferences.Editor putString(String key, String value) {
        return preferences.edit().putString(key, value);
    }

    /** NaN when nothing is stored under the key. */
    public float getFloat(String key) {
        return preferences.getFloat(key, Float.NaN);
    }
}
