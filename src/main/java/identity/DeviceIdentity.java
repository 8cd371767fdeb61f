/*
 * Works out which identifier represents the device and reads privacy strings from default shared
 * preferences. The constructor chooses the identifier once, in order: the custom id if given, else
 * a non-empty advertising id, else a transient id, else UNKNOWN with a fixed fallback. The Context
 * is held through a WeakReference; once it is collected, the privacy getters return null,
 * isLimitedTracking returns false, and getTransientId returns a fresh UUID without storing it.
 */
package identity;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import app.web.AdIdUtils;

import consent.TcfConsentString;

import java.lang.ref.WeakReference;
import java.util.UUID;

import privacy.UsPrivacyString;

public class DeviceIdentity {

    private WeakReference<Context> contextRef;
    @Nullable
    private String customId;
    @Nullable
    private String advertisingId;

    public enum IdType {
        UNKNOWN, ADVERTISING_ID, TRANSIENT_ID, CUSTOM_ID
    }

    @NonNull
    private IdType idType;
    @NonNull
    private String resolvedId;

    public DeviceIdentity(@NonNull Context context, @Nullable String customId) {
        contextRef = new WeakReference<>(context);

        this.customId = customId;
        this.advertisingId = AdIdUtils.getAdvertisingId(context);

        if (customId == null) {
            // An empty advertising id is treated like a missing one and falls through to the
            // transient id.
            if (advertisingId != null && advertisingId.length() > 0) {
                this.idType = IdType.ADVERTISING_ID;
                resolvedId = advertisingId;
            } else {
                String transientId = getTransientId();

                if (transientId != null) {
                    this.idType = IdType.TRANSIENT_ID;
                    resolvedId = transientId;
                } else {
                    this.idType = IdType.UNKNOWN;
                    resolvedId = "0000000000000000";
                }
            }
        }
        else {
            // Any non-null custom id wins, even an empty string, since only null is checked.
            resolvedId = customId;
            this.idType = IdType.CUSTOM_ID;
        }
    }

    @Nullable
    public UsPrivacyString getUsPrivacy() {
        UsPrivacyString result = null;

        Context context = contextRef.get();

        if (context != null) {
            SharedPreferences preferences  = PreferenceManager.getDefaultSharedPreferences(context);
            // Returns null when the key is absent or the context has been collected.
            String value = preferences.getString("IABUSPrivacy_String",null);
            if (value != null)
                result = new UsPrivacyString(value);
        }

        return result;
    }

    @Nullable
    public TcfConsentString getTcfConsent() {
        TcfConsentString result = null;

        String value = null;

        Context context = contextRef.get();

        if (context != null) {
            SharedPreferences preferences  = PreferenceManager.getDefaultSharedPreferences(context);
            value = preferences.getString("IABTCF_TCString", null);
            if (value == null) {
                // Falls back to the older consent key only when the newer TCF key is missing.
                value = preferences.getString("IABConsent_ConsentString", null);
            }

            if (value != null) {
                result = new TcfConsentString(value);
            }
        }

        return result;
    }

    @NonNull
    public String getTransientId() {
        // Locks on the class object, so instances sharing the same preferences cannot interleave
        // reading and renewing the stored id.
        synchronized (this.getClass()) {
            String result;
            Context context = contextRef.get();
            if (context != null) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                result = preferences.getString("smart_transientId", null);

                // A missing date reads as 0, so elapsed time equals the current epoch time and the
                // id is renewed.
                long transientIdGenerationDate = preferences.getLong("smart_transientId_generation_Date", 0);
                long currentDate = System.currentTimeMillis();

                long elapsedTime = currentDate - transientIdGenerationDate;
                // 30sec in milliseconds
                long duration = 30 * 1000;

                // If there is no transient id or the transient id must be renewed (it exists but is too old)
                if (result == null || elapsedTime > duration) {
                    result = generateUuid();

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("smart_transientId", result);
                    editor.putLong("smart_transientId_generation_Date", System.currentTimeMillis());
                    // apply writes asynchronously, but the new value is visible to later reads in
                    // this process right away.
                    editor.apply();
                }
            }
            else {
                // Without a context nothing is stored, so each call in this state returns a
                // different UUID.
                result = generateUuid();
            }

            return result;
        }
    }

    public boolean isLimitedTracking() {
        Context context = contextRef.get();
        return (context != null) ? AdIdUtils.isLimitedTracking(context) : false;
    }

    @NonNull
    private String generateUuid() {
        return UUID.randomUUID().toString();
    }

    @Nullable
    public String getAdvertisingId() {
        return advertisingId;
    }

    @Nullable
    public String getCustomId() {
        return customId;
    }

    @NonNull
    public IdType getIdType() {
        return idType;
    }
}
