package com.lorveria.iab;

import android.content.Context;

import com.lorveria.helper.PreferenceHelper;

/** When the stored consents last changed, and whether the user is subject to GDPR. */
public class ConsentStorage {
    static final String KEY_UPDATE_TIME = "SPT_CONSENTS_UPDATE_TIME";

    public enum SubjectToGdpr { CMPGDPRUnknown, CMPGDPRDisabled, CMPGDPREnabled }

    private final Context context;

    public ConsentStorage(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Last change of a stored consent, or null when none was ever stored. */
    public Long getUpdateTime() {
        long time = PreferenceHelper.getLong(context, KEY_UPDATE_TIME);
        return time == 0L ? null : time;
    }

    static void touch(Context context) {
        PreferenceHelper.putLong(context, KEY_UPDATE_TIME, System.currentTimeMillis());
    }
}
