/*
 * Holds server-sent thresholds in days and launches, an ask mode and a consent flag that govern
 * the location permission request. fromJson starts from the field defaults and overwrites only the
 * keys present, discarding the whole object if any read fails. save and load persist the object
 * through ObjectStore under a single shared key.
 */
package com.lorveria.permissions.model;

import android.content.Context;

import androidx.annotation.Keep;

import com.lorveria.helper.ObjectStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Configuration of the location authorization process, coming from the server.
 * If one of its elements can't be parsed, the whole configuration is discarded.
 */

public class SPTGpsAuthServerConfig {

    //region Permission enum
    @Keep
    public enum ServerAskType {
        ServerAskTypeAlways,
        ServerAskTypeWhenInUseThenAlways;

        public String stringRepresentation() {
            switch (this) {
                case ServerAskTypeWhenInUseThenAlways:
                    return "whenInUseThenAlways";

                case ServerAskTypeAlways:
                    return "alwaysImmediately";

                default:
                    return "!valid ServerAskType";
            }
        }
    }
    //endregion

    //region Members
    private int mAskMinDays = 0; // default value
    private int mAskMinLaunches = 0; // default value
    private int mRetryMinDays = 0; // default value
    private int mRetryMinLaunches = 0; // default value
    /**
     * Kept when the JSON has no ios_ask_mode key. When the key is present, it is replaced by
     * whatever parseAskMode returns.
     */
    private ServerAskType mAskMode = ServerAskType.ServerAskTypeWhenInUseThenAlways; // default value
    private int mPromoteMinDays = 0; // default value
    private int mPromoteMinLaunches = 0; // default value
    private boolean mAskIfNoConsent = true; // default value

    //endregion

    //region Initialization
    private SPTGpsAuthServerConfig() {
    }

    /**
     * The match is exact and case-sensitive: only "when_in_use_only_for_device_after_ios11"
     * selects ServerAskTypeWhenInUseThenAlways. Every other string selects ServerAskTypeAlways,
     * including a number such as 5, which getString returns as "5".
     */
    private static ServerAskType parseAskMode(String mode) {
        return mode.equals("when_in_use_only_for_device_after_ios11") ? ServerAskType.ServerAskTypeWhenInUseThenAlways : ServerAskType.ServerAskTypeAlways;
    }

    /**
     * A present key whose value can't be read as the expected type throws JSONException, and the
     * method then returns null instead of a partly filled config. getInt accepts numbers and
     * numeric strings and truncates them, so 2.9 or "2.9" becomes 2, while "two" fails the whole
     * parse. A null jsonObject is not caught here.
     */
    public static SPTGpsAuthServerConfig fromJson(JSONObject jsonObject) {
        try {
            SPTGpsAuthServerConfig config = new SPTGpsAuthServerConfig();

            if (jsonObject.has("ask_min_days")) {
                config.mAskMinDays = jsonObject.getInt("ask_min_days");
            }

            if (jsonObject.has("ask_min_launches")) {
                config.mAskMinLaunches = jsonObject.getInt("ask_min_launches");
            }

            if (jsonObject.has("retry_min_days")) {
                config.mRetryMinDays = jsonObject.getInt("retry_min_days");
            }

            if (jsonObject.has("retry_min_launches")) {
                config.mRetryMinLaunches = jsonObject.getInt("retry_min_launches");
            }

            if (jsonObject.has("ios_ask_mode")) {
                config.mAskMode = parseAskMode(jsonObject.getString("ios_ask_mode"));
            }

            if (jsonObject.has("ios_promote_min_days")) {
                config.mPromoteMinDays = jsonObject.getInt("ios_promote_min_days");
            }

            if (jsonObject.has("ios_promote_min_launches")) {
                config.mPromoteMinLaunches = jsonObject.getInt("ios_promote_min_launches");
            }

            if (jsonObject.has("ask_if_no_consent")) {
                // optBoolean falls back to true when the value is neither a boolean nor the text
                // true or false. So a bad value here leaves the flag true instead of failing the
                // parse the way the int keys do.
                config.mAskIfNoConsent = jsonObject.optBoolean("ask_if_no_consent", true);
            }

            return config;
        } catch (JSONException e) {
            return null;
        }
    }
    //endregion

    //region Serialization

    /**
     * @param context an application context
     * @return the configuration previously stored with {@link #save(Context)}
     */
    public static SPTGpsAuthServerConfig load(Context context) {
        // Reads back what save wrote under the same key string, so the two calls must keep that
        // key in step. What is returned when nothing was saved depends on ObjectStore.
        return ObjectStore.load(context, "SPTGpsAuthServerConfig", SPTGpsAuthServerConfig.class);
    }

    public void save(Context context) {
        ObjectStore.save(context, "SPTGpsAuthServerConfig", this);
    }

    public boolean isAskIfNoConsent() {
        return mAskIfNoConsent;
    }

    //endregion

    //region Getters/Setters
    public int getAskMinDays() {
        return mAskMinDays;
    }

    public int getAskMinLaunches() {
        return mAskMinLaunches;
    }

    public int getPromoteMinDays() {
        return mPromoteMinDays;
    }

    public int getPromoteMinLaunches() {
        return mPromoteMinLaunches;
    }

    public int getRetryMinDays() {
        return mRetryMinDays;
    }

    public int getRetryMinLaunches() {
        return mRetryMinLaunches;
    }

    public ServerAskType getAskMode() {
        return mAskMode;
    }
    //endregion
}
