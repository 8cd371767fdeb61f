package com.lorveria.cmp.model;

import android.content.Context;

import com.lorveria.helper.PreferenceHelper;

import org.json.JSONObject;

/**
 * The consent tool's configuration the server sends ("consentConfig" of the consent answer): the
 * page id, whether to ask, retry thresholds, whether the IAB string is locked, and the texts shown.
 */
public class CmpConfig {
    private static final String KEY = "SPT_CMP_CONFIG";

    private String consentPageId;
    private boolean shouldAskConsent = true;
    private boolean consentStringLocked;
    private int minDays;
    private int minLaunches;
    private String title;
    private String message;
    private String acceptText;
    private String refuseText;

    public static CmpConfig retrieved(Context context) {
        return PreferenceHelper.getObject(context, KEY, CmpConfig.class);
    }

    /** Null when the answer has no configuration. */
    public static CmpConfig fromJSON(JSONObject json) {
        if (json == null || json.optJSONObject("consentConfig") == null) return null;
        CmpConfig config = new CmpConfig();
        config.updateFromJSON(json);
        return config;
    }

    public void updateFromJSON(JSONObject json) {
        JSONObject c = json.optJSONObject("consentConfig");
        if (c == null) return;
        consentPageId = c.has("consentPageId") ? c.optString("consentPageId") : consentPageId;
        shouldAskConsent = c.optBoolean("shouldAskConsent", shouldAskConsent);
        consentStringLocked = c.optBoolean("consentStringLocked", consentStringLocked);
        minDays = c.optInt("minDays", minDays);
        minLaunches = c.optInt("minLaunches", minLaunches);
        JSONObject content = c.optJSONObject("content");
        if (content != null) {
            title = content.optString("title", title);
            message = content.optString("message", message);
            acceptText = content.optString("acceptText", acceptText);
            refuseText = content.optString("refuseText", refuseText);
        }
    }

    public void save(Context context) {
        PreferenceHelper.putObject(context, KEY, this);
    }

    /** The texts the consent tool shows are there. */
    public boolean checkConsentConfigContentOk() {
        return notEmpty(title) && notEmpty(message) && notEmpty(acceptText) && notEmpty(refuseText);
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.isEmpty();
    }

    public String getConsentPageId() { return consentPageId; }

    public boolean getShouldAskConsent() { return shouldAskConsent; }

    public boolean getConsentStringLocked() { return consentStringLocked; }

    public int getMinDays() { return minDays; }

    public int getMinLaunches() { return minLaunches; }

    public String getTitle() { return title; }

    public String getMessage() { return message; }

    public String getAcceptText() { return acceptText; }

    public String getRefuseText() { return refuseText; }
}
