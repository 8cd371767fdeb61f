package id;

import android.content.Context;
import android.location.Location;

import com.lorveria.helper.PreferenceHelper;

import org.json.JSONException;
import org.json.JSONObject;

import model.Location2;

/** The last accepted location, kept in the SDK's preferences. */
public class LocationStore {
    private static final String KEY = "SPT_LAST_LOCATION";

    public static void saveLastLocation(Context context, Location2 location) {
        JSONObject json = new JSONObject();
        try {
            json.put("provider", location.getProvider());
            json.put("latitude", location.getLatitude());
            json.put("longitude", location.getLongitude());
            json.put("accuracy", (double) location.getAccuracy());
            json.put("time", location.getTime());
            json.put("ip", location.getIpAddress());
        } catch (JSONException e) {
            return;
        }
        PreferenceHelper.putString(context, KEY, json.toString());
    }

    public static Location2 getLastLocation(Context context) {
        String stored = PreferenceHelper.getString(KEY, context);
        if (stored == null) return null;
        try {
            JSONObject json = new JSONObject(stored);
            Location location = new Location(json.optString("provider", "stored"));
            location.setLatitude(json.getDouble("latitude"));
            location.setLongitude(json.getDouble("longitude"));
            location.setAccuracy((float) json.getDouble("accuracy"));
            location.setTime(json.getLong("time"));
            Location2 result = new Location2(context, location);
            result.setIpAddress(json.optString("ip", null));
            return result;
        } catch (JSONException e) {
            return null;
        }
    }
}
