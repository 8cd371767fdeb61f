package app.device2;

import android.content.Context;

import com.lorveria.consents.ConsentsManager;
import com.lorveria.device.SPTDeviceState;
import com.lorveria.helper.LogManager;
import com.lorveria.helper.PreferenceHelper;
import com.lorveria.toolbox.SPTExtraIds;

import org.json.JSONObject;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import app.geodata.DataManager;
import app.remote.RemoteParameters;

/**
 * The device as the SDK's server knows it: the SDK's own id, the advertising id, the extra ids,
 * whether the SDK is active (host switch) and enabled (server switch), and what was last posted.
 */
public class DeviceDataManager {
    private static final String KEY_ACTIVE = "SPT_SDK_ACTIVE";
    private static final String KEY_SPT_ID = "SPT_ID";

    public final DeviceData identity = new DeviceData();
    public SPTDeviceState deviceState;

    public DeviceDataManager(Context context) {
        String sptId = PreferenceHelper.retrieveString(KEY_SPT_ID, context);
        if (sptId == null) {
            sptId = UUID.randomUUID().toString();
            PreferenceHelper.saveString(KEY_SPT_ID, sptId, context);
        }
        identity.setSptid(sptId);
        identity.setExtraIds(ExtraIdsStorage.loadExtraIds(context));
        SPTDeviceState stored = SPTDeviceState.retrieved(context);
        deviceState = stored != null ? stored : new SPTDeviceState();
    }

    public static boolean isSdkActive(Context context) {
        return PreferenceHelper.getBoolean(context, KEY_ACTIVE, false);
    }

    public static void setSdkActive(boolean active, Context context) {
        PreferenceHelper.putBoolean(context, KEY_ACTIVE, active);
    }

    public String getPrivacyId() {
        return identity.getSptid();
    }

    /** The advertising id once fetched, else null. */
    public String getDeviceId() {
        return identity.getGaid();
    }

    public boolean isSdkEnabled() {
        return deviceState.isSdkEnabled;
    }

    public void fetchAdId(Context context, Runnable onFetched) {
        new AdvertisingIdFetcher().fetchAdvertisingId(context, aaid -> {
            identity.setGaid(aaid);
            deviceState.isAdTrackingEnabled = aaid != null && !aaid.isEmpty();
            deviceState.save(context);
            onFetched.run();
        });
    }

    public JSONObject buildPostParams(Context context, ConsentsManager consentsManager, DataManager dataManager,
                                      Long consentUpdated, int launchesSinceConsent) {
        return DeviceDataUtils.createParamsJson(context, consentsManager.consentStorageAPI, identity, dataManager,
                deviceState.isAdTrackingEnabled, consentUpdated == null ? 0L : consentUpdated, launchesSinceConsent);
    }

    /**
     * Post when nothing was posted yet, when a high-priority value changed, or when the last post is
     * older than the configured age, but not sooner than the attempt interval after a failure.
     */
    public boolean shouldPostDevice(Context context, JSONObject params) {
        long sinceAttempt = System.currentTimeMillis() - deviceState.lastPostDeviceAttemptTime;
        int attemptHours = RemoteParameters.Companion.getInstance(context).getDeviceSettings().getLastPostAttemptInterval();
        if (deviceState.lastPostDeviceAttemptTime != 0L && sinceAttempt < TimeUnit.HOURS.toMillis(attemptHours)) {
            LogManager.log("DeviceDataManager", "Last post attempt too recent", LogManager.Level.DEBUG);
            return false;
        }
        JSONObject sent = deviceState.sentParamsValues;
        if (deviceState.lastPostDeviceDate == 0L || sent == null || sent.length() == 0) return true;
        return DeviceDataUtils.hasPriorityChanged(params, sent)
                || DeviceDataUtils.isDeviceDataStale(context, deviceState.lastPostDeviceDate);
    }

    public void saveLastPostAttempt(Context context, long time) {
        deviceState.lastPostDeviceAttemptTime = time;
        deviceState.save(context);
    }

    public void saveSentParams(Context context, JSONObject params) {
        deviceState.sentParamsValues = params;
        deviceState.lastPostDeviceDate = System.currentTimeMillis();
        deviceState.lastPostDeviceAttemptTime = 0L;
        deviceState.save(context);
    }

    /** The server's switch for this device ("sdkEnabled"). */
    public void applySdkConfig(Context context, JSONObject device) {
        if (device != null && device.has("sdkEnabled")) {
            deviceState.isSdkEnabled = device.optBoolean("sdkEnabled", true);
            deviceState.save(context);
        }
    }

    public void setExtraIds(Context context, SPTExtraIds extras) {
        SPTExtraIds merged = DeviceDataUtils.mergeExtraIds(ExtraIdsStorage.loadExtraIds(context), extras);
        ExtraIdsStorage.saveExtraIds(context, merged);
        identity.setExtraIds(merged);
    }
}
