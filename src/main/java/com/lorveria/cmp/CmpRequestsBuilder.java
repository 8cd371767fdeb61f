/*
 * Builds the JSON bodies of the two consent requests. One posts the stored actions, consents and
 * final action with a display timestamp. The other asks for the configuration with the page id,
 * the stored consents and the device locale. Both carry the IAB consent string with its parsed
 * purposes and vendors.
 */
package com.lorveria.cmp;

import android.content.Context;

import androidx.annotation.NonNull;

import com.lorveria.helper.LogManager;
import com.lorveria.iab.IabData;

import cmpstate.CmpState;

import app.time.TimeWindowUtils;

import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CmpRequestsBuilder {

  /**
   * Prepare consents json
   *
   * @return consents json
   */
  static JSONObject buildConsentsParams(Context context, IabData iabData, CmpState consentStore, @NonNull String pageId) {

    JSONObject params = null;
    try {
      params = new JSONObject();

      if (consentStore != null) {
        params.put("actions", consentStore.getActions());
        params.put("consents", consentStore.getConsentsJson().toString());
        params.put("finalAction", consentStore.getFinalAction());
      }

      if (!pageId.equals("")) {
        params.put("consentPageId", pageId);
      }

      params.put("iabConsentString", iabData.getIabConsentString(context));
      params.put("iabParsedPurposes", iabData.getParsedPurposes(context));
      params.put("iabParsedVendors", iabData.getParsedVendors(context));
      params.put("displayedAt", TimeWindowUtils.dateFormat.format(new Date()));

    } catch (JSONException e) {
    LogManager.log("CmpRequestsBuilder", "Couldn't build postConsents params: " + e, LogManager.Level.ERROR);
    }

    return params;
  }

  /**
   * consentList is nested as an object, unlike in buildConsentsParams. A null page id leaves the
   * key out, because org.json drops null values on put. The locale takes the form
   * language_COUNTRY, for example en_US.
   */
  static JSONObject buildCmpParams(Context context, IabData iabData, String consentPageId, JSONObject consentsJson) {
    JSONObject params = new JSONObject();
    try {
      params.put("consentPageId", consentPageId);
      params.put("iabConsentString", iabData.getIabConsentString(context));
      params.put("iabParsedPurposes", iabData.getParsedPurposes(context));
      params.put("iabParsedVendors", iabData.getParsedVendors(context));
      params.put("consentList", consentsJson);
      params.put("preferredLanguage", Locale.getDefault().toString());
    } catch (JSONException e) {
      LogManager.log("CmpRequestsBuilder", "Couldn't build CmpParams: " + e, LogManager.Level.ERROR);
    }

    return params;
  }
}
