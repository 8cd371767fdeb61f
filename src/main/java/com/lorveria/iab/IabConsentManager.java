package com.lorveria.iab;

import android.content.Context;

import com.lorveria.helper.PreferenceHelper;

/** The IAB reads of the public API, and the consents set directly when the SDK is not the CMP. */
public class IabConsentManager extends IabConsentData {
    static final String KEY_GEO_DATA = "SPT_GEO_DATA_CONSENT";
    static final String KEY_GEO_MEDIA = "SPT_GEO_MEDIA_CONSENT";
    private static final String KEY_SUBJECT_TO_GDPR = "SPT_SUBJECT_TO_GDPR";

    public String getParsedPurposeConsents(Context context) {
        return getParsedPurposes(context);
    }

    public String getParsedVendorConsents(Context context) {
        return getParsedVendors(context);
    }

    /** The SDK's own setting when it is the CMP, else the CMP's IABTCF_gdprApplies. */
    public ConsentStorage.SubjectToGdpr getSubjectToGdpr(Context context) {
        int stored = PreferenceHelper.getInt(context, KEY_SUBJECT_TO_GDPR);
        if (stored > 0) return ConsentStorage.SubjectToGdpr.values()[stored];
        int applies;
        try {
            applies = tcf(context).getInt("IABTCF_gdprApplies", -1);
        } catch (ClassCastException e) {
            applies = -1;
        }
        if (applies == 1) return ConsentStorage.SubjectToGdpr.CMPGDPREnabled;
        if (applies == 0) return ConsentStorage.SubjectToGdpr.CMPGDPRDisabled;
        return ConsentStorage.SubjectToGdpr.CMPGDPRUnknown;
    }

    public void setSubjectToGdpr(ConsentStorage.SubjectToGdpr value, Context context) {
        PreferenceHelper.putInt(context, KEY_SUBJECT_TO_GDPR, value.ordinal());
    }

    public void setGeoDataConsent(boolean consent, Context context) {
        PreferenceHelper.putBoolean(context, KEY_GEO_DATA, consent);
        ConsentStorage.touch(context);
    }

    public void setGeoMediaConsent(boolean consent, Context context) {
        PreferenceHelper.putBoolean(context, KEY_GEO_MEDIA, consent);
        ConsentStorage.touch(context);
    }

    public boolean isConsentGivenForCustomVendor(String vendor, Context context) {
        return vendor != null && getConsent(vendor, context);
    }

    public boolean isConsentGivenForCustomPurpose(String purpose, Context context) {
        return purpose != null && getConsent(purpose, context);
    }

    /** Bit id (1-based) of one of the CMP's IABTCF_* bit strings, e.g. "0101". */
    public static boolean isBitSet(Context context, String key, int id) {
        String bits = tcfString(context, key);
        return id > 0 && id <= bits.length() && bits.charAt(id - 1) == '1';
    }
}
