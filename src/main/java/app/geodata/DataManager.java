package app.geodata;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorveria.LorveRia;
import com.lorveria.geodata.places.SPTPlaceCallbackConfig;
import com.lorveria.helper.LogManager;
import com.lorveria.helper.PreferenceHelper;
import com.lorveria.metadata.DataReportManager;
import com.lorveria.network.ApiManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.device2.DeviceData;
import app.remote.RemoteParameters;
import app.time.TimeWindowUtils;
import callbacks.ApiCallback;
import callbacks.ReportListener;
import id.LocationStore;
import model.Location2;
import reporting.ApiError;

/**
 * The SDK's geo data: the locations it accepted (kept until the server has them), the department of
 * a location (asked from the areas service), the department change callback and the place
 * callbacks the host registered.
 */
public class DataManager {

    public interface CompletionListener {
        void onComplete();
    }

    static final String DEPARTMENT_BROADCAST = "com.selnovan.broadcast.DEPARTMENT_CALLBACK";
    private static final String KEY_LOCATIONS = "SPT_GEODATA_LOCATIONS";
    private static final String KEY_DEPARTMENT_CALLBACK = "SPT_DEPARTMENT_CALLBACK_ID";
    private static final String KEY_LAST_DEPARTMENT = "SPT_LAST_DEPARTMENT";
    private static final String KEY_PLACE_CALLBACKS = "SPT_PLACE_CALLBACKS";

    private final Context context;
    private final ApiManager apiManager;
    private final DataReportManager reportManager;
    private LorveRia.GeoDataHandler geoDataHandler;
    private boolean sending;

    public DataManager(Context context, ApiManager apiManager) {
        this.context = context.getApplicationContext();
        this.apiManager = apiManager;
        this.reportManager = new DataReportManager(this.context);
    }

    public List<JSONObject> getLocations() {
        return PreferenceHelper.getList(KEY_LOCATIONS, JSONObject[].class, context);
    }

    /** No visit analysis runs in this SDK build: no visits are kept. */
    public List<JSONObject> getVisits() {
        return new ArrayList<>();
    }

    public Location2 getLastLocation() {
        return LocationStore.getLastLocation(context);
    }

    /** Summary of the geo data kept: null until a location was accepted. */
    public JSONObject getGeoData() {
        Location2 last = getLastLocation();
        if (last == null) return null;
        JSONObject geoData = new JSONObject();
        try {
            geoData.put("nbLocations", getLocations().size());
            geoData.put("lastLocationDate", TimeWindowUtils.dateFormat.format(new Date(last.getTime())));
        } catch (JSONException ignored) {
            // plain values
        }
        return geoData;
    }

    /** Keeps a location precise enough (PlaceSettings' accuracy threshold) and new. */
    public boolean acceptLocation(Context context, Location2 location) {
        int maxAccuracy = RemoteParameters.Companion.getInstance(context).getPlaceSettings().getMinAccThreshold();
        if (maxAccuracy > 0 && location.getAccuracy() > maxAccuracy) return false;
        Location2 last = getLastLocation();
        if (last != null && location.getTime() <= last.getTime()) return false;
        List<JSONObject> locations = getLocations();
        locations.add(toJson(location));
        int buffer = RemoteParameters.Companion.getInstance(context).getLocationSettings().getBufferSize();
        while (buffer > 0 && locations.size() > buffer) locations.remove(0);
        PreferenceHelper.putList(context, KEY_LOCATIONS, locations);
        checkDepartmentChange(context, location);
        return true;
    }

    private static JSONObject toJson(Location2 location) {
        JSONObject json = new JSONObject();
        try {
            json.put("latitude", location.getLatitude());
            json.put("longitude", location.getLongitude());
            json.put("accuracy", Math.round(location.getAccuracy()));
            json.put("localDate", TimeWindowUtils.dateFormat.format(new Date(location.getTime())));
            json.put("provider", location.getProvider());
            if (location.getIpAddress() != null) json.put("ip", location.getIpAddress());
        } catch (JSONException ignored) {
            // plain values
        }
        return json;
    }

    /** Sends the kept locations; they are dropped once the server has them. */
    public void sendGeoData(Context context, DeviceData identity) {
        List<JSONObject> locations = getLocations();
        if (locations.isEmpty() || sending) return;
        sending = true;
        JSONObject body = new JSONObject();
        try {
            body.put("idfa", identity == null ? null : identity.getGaid());
            body.put("sptId", identity == null ? null : identity.getSptid());
            body.put("locations", new JSONArray(locations));
        } catch (JSONException e) {
            sending = false;
            return;
        }
        int count = locations.size();
        apiManager.sendReports(context, () -> sending = false, body, null, null, new ReportListener() {
            @Override
            public void onNoConnection() { }

            @Override
            public void onSuccess(DataReportManager.ReportEventType type) {
                reportManager.addReport(new Date(), type, count, 0);
            }

            @Override
            public void onError(ApiError error) { }
        }, new ApiCallback() {
            @Override
            public void onSuccess(Context context, JSONObject response) {
                List<JSONObject> now = getLocations();
                List<JSONObject> rest = new ArrayList<>(now.subList(Math.min(count, now.size()), now.size()));
                PreferenceHelper.putList(context, KEY_LOCATIONS, rest);
                if (geoDataHandler != null) geoDataHandler.onLocationsGathered(new JSONArray(locations));
            }

            @Override
            public void onError(Context context, ApiError error) { }

            @Override
            public void onFailure(Context context) { }
        });
    }

    public void postBeaconEvents(Context context, String deviceId, String privacyId) {
        if (deviceId == null) return;
        beacon2.BeaconsManager.INSTANCE.postBeaconEvents(context, deviceId, privacyId, null, null, apiManager);
    }

    /** Sends the data reports when enough cycles passed. */
    public void refresh(Context context) {
        reportManager.incrementReportCycles();
        Location2 last = getLastLocation();
        reportManager.sendReports(context, last == null ? null : last.getProvider(), apiManager);
    }

    // ---- departments

    /**
     * The department of a location, as the postal code the areas service gives for it in France
     * ("postalCode", e.g. 75001); null elsewhere or when the service can't be reached.
     */
    public void requestDepartment(Context context, Location2 location, LorveRia.Departments.DepartmentCallback callback) {
        apiManager.requestAreas(context, location.getLatitude(), location.getLongitude(), new ApiCallback() {
            @Override
            public void onSuccess(Context context, JSONObject response) {
                callback.onDepartmentDetermined(departmentOf(response));
            }

            @Override
            public void onError(Context context, ApiError error) {
                callback.onDepartmentDetermined(null);
            }

            @Override
            public void onFailure(Context context) {
                callback.onDepartmentDetermined(null);
            }
        });
    }

    static Integer departmentOf(JSONObject response) {
        if (response == null || !"FR".equals(response.optString("countryIso"))) return null;
        String postalCode = response.optString("postalCode", "");
        try {
            return postalCode.isEmpty() ? null : Integer.valueOf(postalCode);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Broadcasts when the device's department differs from the given one (once per change). */
    public void setDepartmentChangeCallback(Context context, int departmentId) {
        PreferenceHelper.putInt(context, KEY_DEPARTMENT_CALLBACK, departmentId);
    }

    private void checkDepartmentChange(Context context, Location2 location) {
        int watched = PreferenceHelper.getInt(context, KEY_DEPARTMENT_CALLBACK);
        app.config.DepartmentCallbackConfig config = RemoteParameters.Companion.getInstance(context).getDepartmentCallbackConfig();
        if (watched == 0 || !config.isCallbacksActivated()
                || Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < config.getMinHour()) return;
        requestDepartment(context, location, department -> {
            if (department == null) return;
            int previous = PreferenceHelper.getInt(context, KEY_LAST_DEPARTMENT);
            PreferenceHelper.putInt(context, KEY_LAST_DEPARTMENT, department);
            if (department != previous && department != watched) {
                Intent intent = new Intent(DEPARTMENT_BROADCAST).putExtra("departmentID", department);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
    }

    // ---- places

    public void requestPlaces(Context context, SPTPlaceCallbackConfig config) {
        JSONArray callbacks = PreferenceHelper.retrieveJSONArray(context, KEY_PLACE_CALLBACKS);
        if (callbacks == null) callbacks = new JSONArray();
        callbacks.put(config.toJson());
        PreferenceHelper.putJSONArray(context, KEY_PLACE_CALLBACKS, callbacks);
        LogManager.log("DataManager", "Place callback registered: " + config.toJson(), LogManager.Level.DEBUG);
    }

    public void disablePlaceCallbacks(Context context) {
        PreferenceHelper.putJSONArray(context, KEY_PLACE_CALLBACKS, new JSONArray());
    }

    /** No home/work detection runs in this SDK build: no place is known. */
    public boolean isPlaceAvailable(SPTPlaceCallbackConfig.PlaceType placeType) {
        return false;
    }

    public boolean hasPlaceType(SPTPlaceCallbackConfig.PlaceType placeType) {
        return false;
    }

    public void setGeoDataHandler(LorveRia.GeoDataHandler handler) {
        this.geoDataHandler = handler;
    }
}
