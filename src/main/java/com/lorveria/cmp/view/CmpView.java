package com.lorveria.cmp.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.lorveria.LorveRia;
import com.lorveria.cmp.model.CmpConfig;
import com.lorveria.helper.LogManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's consent tool: a dialog with the configured texts; accepting gives consent to every
 * purpose and vendor of the consents list, refusing withdraws it. The answer goes to the listener.
 */
public class CmpView {

    public interface CmpViewListener {
        void onViewSaved(String savedConsents, String iabSaved, String vendorIds, String purposeIds, boolean externalAPI);

        void onSettingsSaved(Context context, String savedConsents, String savedPurposes, boolean externalAPI);
    }

    private static final CmpView INSTANCE = new CmpView();

    private CmpViewListener listener;
    private boolean displaying;

    public static CmpView getInstance() {
        return INSTANCE;
    }

    public void setListener(CmpViewListener listener) {
        this.listener = listener;
    }

    public boolean isDisplaying() {
        return displaying;
    }

    public void display(Context context, boolean isSettings, String consentList, CmpConfig config,
                        LorveRia.CMPEventsHandler handler) {
        if (!(context instanceof Activity) || config == null) {
            LogManager.log("CmpView", "The consent tool needs an activity and a configuration", LogManager.Level.WARNING);
            return;
        }
        displaying = true;
        if (handler != null) {
            if (isSettings) handler.onCMPSettingsDisplay(); else handler.onCMPDisplay();
        }
        new AlertDialog.Builder(context)
                .setTitle(config.getTitle())
                .setMessage(config.getMessage())
                .setCancelable(false)
                .setPositiveButton(config.getAcceptText(), (d, w) -> answer(context, isSettings, consentList, true, handler))
                .setNegativeButton(config.getRefuseText(), (d, w) -> answer(context, isSettings, consentList, false, handler))
                .show();
    }

    private void answer(Context context, boolean isSettings, String consentList, boolean consent,
                        LorveRia.CMPEventsHandler handler) {
        displaying = false;
        JSONObject consents = parse(consentList);
        String purposeIds = setAll(consents.optJSONArray("purposes"), consent);
        String vendorIds = setAll(consents.optJSONArray("vendors"), consent);
        if (listener != null) {
            if (isSettings) {
                listener.onSettingsSaved(context, consents.toString(), purposeIds, false);
            } else {
                listener.onViewSaved(consents.toString(), null, vendorIds, purposeIds, false);
            }
        }
        if (handler != null) {
            if (isSettings) handler.onCMPSettingsClose(); else handler.onCMPCompletion(true, null);
        }
    }

    private static JSONObject parse(String consentList) {
        if (consentList == null || consentList.isEmpty()) return new JSONObject();
        try {
            return new JSONObject(consentList);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** Sets "consent" on each entry (and its mapped purposes); gives the ids that now have consent. */
    private static String setAll(JSONArray entries, boolean consent) {
        StringBuilder ids = new StringBuilder();
        if (entries == null) return "";
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            if (entry == null) continue;
            try {
                entry.put("consent", consent);
            } catch (JSONException ignored) {
                // the key is never null
            }
            setAll(entry.optJSONArray("mapped_purposes"), consent);
            if (consent && entry.has("id")) {
                if (ids.length() > 0) ids.append(',');
                ids.append(entry.opt("id"));
            }
        }
        return ids.toString();
    }
}
