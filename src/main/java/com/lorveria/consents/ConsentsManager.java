package com.lorveria.consents;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lorveria.helper.LogManager;
import com.lorveria.helper.PreferenceHelper;
import com.lorveria.iab.ConsentStorage;
import com.lorveria.iab.ConsentStorageApi;
import com.lorveria.iab.IabConsentData;
import com.lorveria.iab.IabData;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The SDK's consents: its own (vendor) consent, the geo-data and geo-media consents, the consents
 * the CMP stored under their keys, and the IAB TCF values of the app's CMP. A change of any of them
 * is told to the listener, which posts the device's state again.
 */
public class ConsentsManager {

    /** Told when stored consents or the CMP's TCF values change. */
    public interface ConsentsListener {
        void executeWhenPreferenceHasChanged(Context context);
    }

    static final String KEY_SDK = "SPT_SDK_CONSENT";
    static final String KEY_GEO_DATA = "SPT_GEO_DATA_CONSENT";
    static final String KEY_GEO_MEDIA = "SPT_GEO_MEDIA_CONSENT";
    private static final String KEY_SYNCED = "SPT_CONSENTS_LAST_SYNCED";

    private static final ConsentsManager PENDING = new ConsentsManager();
    private static Boolean pendingSdkConsent;
    private static Boolean pendingGeoMediaConsent;
    private static Boolean pendingGeoDataConsent;

    public final ConsentDates dates;
    public final ConsentStorage consentStorage;
    public final ConsentStorageApi consentStorageAPI;
    private final IabConsentData iabData;
    private final ConsentsListener listener;
    private SharedPreferences.OnSharedPreferenceChangeListener tcfWatcher;

    private ConsentsManager() {
        dates = null;
        consentStorage = null;
        consentStorageAPI = null;
        iabData = null;
        listener = null;
    }

    public ConsentsManager(Context context, IabConsentData iabData, ConsentsListener listener) {
        Context app = context.getApplicationContext();
        this.iabData = iabData;
        this.consentStorageAPI = iabData;
        this.listener = listener;
        this.dates = ConsentDates.load(app);
        this.consentStorage = new ConsentStorage(app);
        applyPending(app);
        tcfWatcher = (prefs, key) -> {
            if (key != null && key.startsWith("IABTCF_")) syncConsents(app);
        };
        PreferenceManager.getDefaultSharedPreferences(app).registerOnSharedPreferenceChangeListener(tcfWatcher);
    }

    /** Holds consents given before the SDK starts; the manager applies them when it is made. */
    public static ConsentsManager getInstance() {
        return PENDING;
    }

    public void setPendingSdkConsent(boolean consent) { pendingSdkConsent = consent; }

    public void setPendingGeoMediaConsent(boolean consent) { pendingGeoMediaConsent = consent; }

    public void setPendingGeoDataConsent(boolean consent) { pendingGeoDataConsent = consent; }

    private static void applyPending(Context context) {
        if (pendingSdkConsent != null) store(context, KEY_SDK, pendingSdkConsent);
        if (pendingGeoMediaConsent != null) store(context, KEY_GEO_MEDIA, pendingGeoMediaConsent);
        if (pendingGeoDataConsent != null) store(context, KEY_GEO_DATA, pendingGeoDataConsent);
        pendingSdkConsent = pendingGeoMediaConsent = pendingGeoDataConsent = null;
    }

    private static void store(Context context, String key, boolean value) {
        PreferenceHelper.putBoolean(context, key, value);
        PreferenceHelper.putLong(context, "SPT_CONSENTS_UPDATE_TIME", System.currentTimeMillis());
    }

    // ---- the stored consents

    public static boolean getSdkConsent(Context context) { return PreferenceHelper.getBoolean(context, KEY_SDK, false); }

    public static boolean getSptConsent(Context context) { return getSdkConsent(context); }

    public static boolean isSptVendorConsentGiven(Context context) { return getSdkConsent(context); }

    public static boolean getGeoDataConsent(Context context) { return PreferenceHelper.getBoolean(context, KEY_GEO_DATA, false); }

    public static boolean getDataConsent(Context context) { return getGeoDataConsent(context); }

    public static boolean getConsentData(Context context) { return getGeoDataConsent(context); }

    public static boolean isGeoDataConsentGiven(Context context) { return getGeoDataConsent(context); }

    public static boolean getGeoMediaConsent(Context context) { return PreferenceHelper.getBoolean(context, KEY_GEO_MEDIA, false); }

    public static boolean getMediaConsent(Context context) { return getGeoMediaConsent(context); }

    public static boolean getConsentMedia(Context context) { return getGeoMediaConsent(context); }

    public static boolean isGeoMediaConsentGiven(Context context) { return getGeoMediaConsent(context); }

    public boolean getStoredConsent(Context context) { return getSdkConsent(context); }

    /** The legacy consent of a host that is its own CMP. */
    public void setConsent(Context context, Boolean consent) {
        store(context, KEY_SDK, Boolean.TRUE.equals(consent));
        syncConsents(context);
    }

    // ---- IAB TCF

    public static boolean isVendorConsentGiven(int vendorId, String consentString) {
        TcfString tcf = TcfString.parse(consentString);
        return tcf != null && tcf.vendorConsent(vendorId);
    }

    public static boolean isPurposeConsentGiven(int purposeId, String consentString) {
        TcfString tcf = TcfString.parse(consentString);
        return tcf != null && tcf.purposeConsent(purposeId);
    }

    public static boolean isVendorConsentGivenCmp(int vendorId, String consentString) {
        return isVendorConsentGiven(vendorId, consentString);
    }

    public static boolean isPurposeConsentGivenCmp(int purposeId, String consentString) {
        return isPurposeConsentGiven(purposeId, consentString);
    }

    public static boolean isPurposeConsentGivenStored(int purposeId, String consentString) {
        return isPurposeConsentGiven(purposeId, consentString);
    }

    public IabData getIabData() {
        return iabData;
    }

    /** The SDK as CMP writes the consent string it made where CMPs keep it. */
    public void updateIabConsentString(String consentString, Context context) {
        if (consentString == null) return;
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                .edit().putString("IABTCF_TCString", consentString).apply();
    }

    // ---- consents of the CMP, under their storage keys

    /** All consents the CMP stored, by storage key. */
    public static JSONObject loadConsents(Context context) {
        JSONObject consents = new JSONObject();
        Map<String, ?> all = context.getApplicationContext()
                .getSharedPreferences("com.lorveria.sdk", Context.MODE_PRIVATE).getAll();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            if (entry.getKey().startsWith(IabConsentData.CONSENT_PREFIX) && entry.getValue() instanceof Boolean) {
                try {
                    consents.put(entry.getKey().substring(IabConsentData.CONSENT_PREFIX.length()), entry.getValue());
                } catch (JSONException ignored) {
                    // a key is never null here
                }
            }
        }
        return consents;
    }

    /** Takes the SDK's own consents from the CMP's keys ("spt", "geodata", "geomedia"). */
    public void updateConsents(Context context, JSONObject consents) {
        if (consents == null) return;
        if (consents.has("spt")) store(context, KEY_SDK, consents.optBoolean("spt"));
        if (consents.has("geodata")) store(context, KEY_GEO_DATA, consents.optBoolean("geodata"));
        if (consents.has("geomedia")) store(context, KEY_GEO_MEDIA, consents.optBoolean("geomedia"));
        syncConsents(context);
    }

    public void clearConsents(Context context) {
        SharedPreferences.Editor editor = context.getApplicationContext()
                .getSharedPreferences("com.lorveria.sdk", Context.MODE_PRIVATE).edit();
        for (String key : loadConsentsKeys(context)) editor.remove(IabConsentData.CONSENT_PREFIX + key);
        editor.remove(KEY_SDK).remove(KEY_GEO_DATA).remove(KEY_GEO_MEDIA).apply();
    }

    private static Iterable<String> loadConsentsKeys(Context context) {
        java.util.List<String> keys = new java.util.ArrayList<>();
        java.util.Iterator<String> it = loadConsents(context).keys();
        while (it.hasNext()) keys.add(it.next());
        return keys;
    }

    /** Consents the server holds for this device ("consents": {"spt":…, "geodata":…, "geomedia":…}). */
    public void applyDeviceResponse(Context context, JSONObject device) {
        if (device == null) return;
        JSONObject consents = device.optJSONObject("consents");
        if (consents != null) updateConsents(context, consents);
    }

    /**
     * Compares the consents with those last told to the listener (own consents, TCF string and
     * parsed values); a change is told and remembered.
     */
    public void syncConsents(Context context) {
        String snapshot = getSdkConsent(context) + "|" + getGeoDataConsent(context) + "|" + getGeoMediaConsent(context)
                + "|" + iabData.getConsentString(context) + "|" + iabData.getParsedPurposes(context)
                + "|" + iabData.getParsedVendors(context);
        if (snapshot.equals(PreferenceHelper.getString(KEY_SYNCED, context))) return;
        PreferenceHelper.putString(context, KEY_SYNCED, snapshot);
        LogManager.log("ConsentsManager", "Consents changed: " + snapshot, LogManager.Level.DEBUG);
        if (listener != null) listener.executeWhenPreferenceHasChanged(context);
    }

    /** When the user last answered the consent tool. */
    public static class ConsentDates {
        private static final String KEY = "SPT_CONSENT_DATE";
        private long consentDate;

        static ConsentDates load(Context context) {
            ConsentDates dates = new ConsentDates();
            dates.consentDate = PreferenceHelper.getLong(context, KEY);
            return dates;
        }

        public boolean isConsentSet() { return consentDate != 0L; }

        public void setConsentDate(long time) { consentDate = time; }

        public Long getLastCmpDate() { return consentDate == 0L ? null : consentDate; }

        public void save(Context context) { PreferenceHelper.putLong(context, KEY, consentDate); }
    }
}
