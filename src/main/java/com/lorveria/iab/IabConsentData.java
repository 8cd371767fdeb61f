package com.lorveria.iab;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lorveria.helper.PreferenceHelper;

/**
 * The IAB TCF v2 values as the CMP keeps them in the app's default preferences (IABTCF_* keys of the
 * TCF spec), and the SDK's own consents under their storage keys.
 */
public class IabConsentData implements IabManager, IabData, ConsentStorageApi {
    public static final String CONSENT_PREFIX = "SPT_CONSENT_";

    static SharedPreferences tcf(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    static String tcfString(Context context, String key) {
        try {
            String value = tcf(context).getString(key, "");
            return value == null ? "" : value;
        } catch (ClassCastException e) {
            return "";
        }
    }

    @Override
    public String getConsentString(Context context) {
        return tcfString(context, "IABTCF_TCString");
    }

    @Override
    public String getIabConsentString(Context context) {
        return getConsentString(context);
    }

    @Override
    public String getParsedPurposes(Context context) {
        return tcfString(context, "IABTCF_PurposeConsents");
    }

    @Override
    public String getParsedVendors(Context context) {
        return tcfString(context, "IABTCF_VendorConsents");
    }

    @Override
    public void saveConsent(boolean consent, String storageKey, Context context) {
        PreferenceHelper.putBoolean(context, CONSENT_PREFIX + storageKey, consent);
        ConsentStorage.touch(context);
    }

    public boolean getConsent(String storageKey, Context context) {
        return PreferenceHelper.getBoolean(context, CONSENT_PREFIX + storageKey, false);
    }
}
