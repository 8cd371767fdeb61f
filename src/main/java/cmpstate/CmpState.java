package cmpstate;

import android.content.Context;

import com.lorveria.helper.PreferenceHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the SDK's consent tool knows: the consents list the user answered (JSON with "purposes" and
 * "vendors"), whether and when consent was asked, the page it was asked on, the launches since, the
 * actions of the last display and whether the server has the consents. Kept in the SDK's
 * preferences as one object.
 */
public class CmpState {
    private static final String KEY = "SPT_CMP_STATE";

    public String consentList;
    public boolean consentAsked;
    /** The consents list once the user answered (null before). */
    public String cmpData;
    /** Launches since the consent tool was last answered, as reported with the device. */
    public int consentStatus;
    public String consentPageId;

    private String vendorConsents;
    private String purposeConsents;
    private long lastConsentTime;
    private int launchCount;
    private boolean consentsSynced;
    private String actions = "[]";
    private String finalAction = "";

    public static CmpState load(Context context) {
        CmpState state = PreferenceHelper.getObject(context, KEY, CmpState.class);
        return state != null ? state : new CmpState();
    }

    public void save(Context context) {
        if (consentAsked && consentList != null) cmpData = consentList;
        consentStatus = launchCount;
        PreferenceHelper.putObject(context, KEY, this);
    }

    public JSONObject getConsentsJson() {
        if (consentList == null || consentList.isEmpty()) return new JSONObject();
        try {
            return new JSONObject(consentList);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public JSONArray getActions() {
        try {
            return new JSONArray(actions);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public String getFinalAction() { return finalAction; }

    /** Records one action of the user in the consent tool; the last one is the final action. */
    public void addAction(String action) {
        JSONArray list = getActions();
        list.put(action);
        actions = list.toString();
        finalAction = action;
    }

    /** A new display starts with no actions. */
    public void prepareForDisplay(Context context) {
        actions = "[]";
        finalAction = "";
        save(context);
    }

    /** One more launch since consent was asked: counted at each start of the SDK. */
    public void resend(Context context) {
        launchCount++;
        save(context);
    }

    public int getLaunchCount() { return launchCount; }

    public void setLaunchCount(int count) { launchCount = count; }

    public void setConsentPageId(String id) { consentPageId = id; }

    public void setConsentsSynced(Context context, boolean synced) {
        consentsSynced = synced;
        save(context);
    }

    public boolean isConsentsSynced() { return consentsSynced; }

    public void setLastConsentTime(long time) { lastConsentTime = time; }

    public long getLastConsentTime() { return lastConsentTime; }

    public void setPurposeConsents(String ids) { purposeConsents = ids; }

    public String getPurposeConsents() { return purposeConsents; }

    public void setVendorConsents(String ids) { vendorConsents = ids; }

    public String getVendorConsents() { return vendorConsents; }
}
