/*
 * Builds one analytics event and its JSON payload once, at construction time. The payload combines
 * device and app details from SdkConfig, the event's category, label and value, consent data, an
 * optional geohash of the location and an optional beacon object. Equality and hashing use the
 * event fields and a timestamp rounded to 3000 ms, so the same event recorded twice within that
 * window collapses in the HashSet used by Analytics. toString gives a short one-line summary.
 */
package analytics;

import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.consent3.ConsentResult;

import com.melvilia.basemanager.SdkConfig;

import com.google.common.base.Optional;

import geo.Geohash;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import throttle.DeviceUtils;

public class Event2 {

    /**
     * Rounding step for the timestamp in milliseconds; 3e3 is 3000.
     */
    private static final Integer ROUND_INTERVAL = (int) 3e3;
    private String category;
    private Optional label;
    private Optional value;
    private Optional beaconData;
    private Optional location;
    /**
     * Taken at construction, so "ts" and the rounded timestamp both reflect when the event was
     * built.
     */
    private Date timestamp = new Date();
    private String appId;
    private JSONObject payload;

    public Event2(@NonNull SdkConfig deviceInfo, @NonNull ConsentResult consent, @NonNull String category,
      Optional label, Optional value, Optional beaconData, Optional location) {
        appId = deviceInfo.getAppSecret();

        this.category = category;
        this.label = label;
        this.value = value;
        this.beaconData = beaconData;
        this.location = location;

        payload = new JSONObject();

        try {
            payload.put("tz", TimeZone.getDefault().getID());
            payload.put("lang", DeviceUtils.getDeviceLocale());
            payload.put("md", Build.MODEL);
            payload.put("os", "android");
            payload.put("ov", Build.VERSION.RELEASE);
            // The "wifi" field is filled from SdkConfig.isStarted, not from a network check.
            payload.put("wifi", deviceInfo.isStarted() ? "enabled" : "disabled");
            payload.put("ts", DeviceUtils.toUnixTimeString(this.timestamp));
            payload.put("sdkv", "1.8.2");
            payload.put("bn", deviceInfo.getPackageName());
            payload.put("an", deviceInfo.getAppName());
            payload.put("av", deviceInfo.getAppVersion());
            payload.put("at", this.appId);
            payload.put("sw", Integer.toString(deviceInfo.getScreenSize().x));
            payload.put("sh", Integer.toString(deviceInfo.getScreenSize().y));
            payload.put("ec", this.category);
            // An absent label or value becomes null here; JSONObject.put with a null value removes
            // the key, so the field is left out.
            payload.put("el", this.label.orNull());
            payload.put("ev", this.value.orNull());
            payload.put("cid", consent.getConsentData().orElse(null));

            if (location.isPresent()) {
                // Encodes latitude and longitude with a precision argument of 10 and stores the
                // resulting hash string as "lid".
                payload.put("lid", Geohash.encode(
                        ((Location) location.get()).getLatitude(), ((Location) location.get()).getLongitude(), 10
                ).toHashString());
            }
            if (beaconData.isPresent()) {
                JSONObject beacon = new JSONObject();
                beacon.put("minor", ((HashMap) beaconData.get()).get("minor"));
                beacon.put("major", ((HashMap) beaconData.get()).get("major"));
                beacon.put("uuid", ((HashMap) beaconData.get()).get("uuid"));
                payload.put("beacon", beacon);
            }
            // The TCF string is added only when present; the geodata and geomedia flags are always
            // written.
            if (consent.getConsentManager().getTcfConsent().isPresent()) {
                payload.put("iab_consent_string", consent.getConsentManager().getTcfConsent().get());
            }
            payload.put("geodata_consent", consent.getConsentManager().isGeoDataAllowed());
            payload.put("geomedia_consent", consent.getConsentManager().isGeoMediaAllowed());
        } catch (JSONException e) {
            // JSONException is wrapped so the constructor does not declare a checked exception.
            throw new RuntimeException(e);
        }
    }

    private Long roundedTimestamp() {
        // Rounds to the nearest multiple of 3000 ms: 1,234,567 / 3000 is 411.52, which rounds to
        // 412, giving 1,236,000; 1,236,100 also maps to 1,236,000, so both events compare equal.
        return Math.round((double) timestamp.getTime() / ROUND_INTERVAL) * ROUND_INTERVAL;
    }

    public JSONObject getPayload() {
        return this.payload;
    }

    public boolean equals(Object object) {
        if (object.getClass() == Event2.class) {
            Event2 event = (Event2) object;
            return event.category.equals(this.category)
                    && event.label.equals(this.label)
                    && event.value.equals(this.value)
                    && event.beaconData.equals(beaconData)
                    && event.location.equals(location)
                    && event.category.equals(this.category)
                    && event.roundedTimestamp().compareTo(this.roundedTimestamp()) == 0;
        }
        return false;
    }

    public int hashCode() {
        // Uses the same fields as equals, including the rounded timestamp, so equal events share a
        // hash bucket.
        return Objects.hash(category, label, value, beaconData, location, roundedTimestamp());
    }

    public String toString() {
        ArrayList<String> params = new ArrayList<>();
        // An absent label or value appears as the text null in the joined output.
        params.addAll(Arrays.asList(category, (String) label.orNull(), (String) value.orNull()));
        if (this.beaconData.isPresent()) {
            params.add(((HashMap) this.beaconData.get()).toString());
        }
        if (this.location.isPresent()) {
            params.add(((Location) this.location.get()).toString());
        }
        try {
            // A missing "wifi" key is ignored and the summary simply ends without it.
            params.add(this.payload.getString("wifi"));
        } catch (JSONException e) {
            // pass
        }
        return "{" + TextUtils.join(",", params) + "}\n";
    }

}
