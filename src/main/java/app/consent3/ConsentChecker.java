/*
 * Decides from boolean flags in SharedPreferences whether geo data or geo media tracking is
 * consented. Each type has an app flag. When checkSptConsent is true, a second flag also counts,
 * and the key name of that flag is itself read from preferences; either flag being true grants
 * consent. ConsentManager reads the preferences field, loaded from the context's default
 * preferences, to resolve those key names.
 */
package app.consent3;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

public class ConsentChecker {
    protected SharedPreferences preferences;

    @NonNull
    public boolean isConsentGranted(@NonNull SharedPreferences sharedPreferences, @NonNull GeoConsentType geoConsentType, @NonNull boolean checkSptConsent) {
        boolean granted = true;
        boolean allowed = false;
        if (geoConsentType == GeoConsentType.GEODATA) {
            if (checkSptConsent) {
                // For example, an app flag of false with the flag under the stored SPT key set to
                // true still grants consent; both false denies it.
                if (!sharedPreferences.getBoolean("com_k_allowGeoDataTracking", false)) {
                    if (!sharedPreferences.getBoolean(sharedPreferences.getString("SPTConsent_GeoData_Key", "SPTConsent_GeoData"), false)) {
                        granted = false;
                    }
                }
                return granted;
            }
            if (sharedPreferences.getBoolean("com_k_allowGeoDataTracking", false)) {
                allowed = true;
            }
        } else if (geoConsentType == GeoConsentType.GEOMEDIA) {
            if (checkSptConsent) {
                if (!sharedPreferences.getBoolean("com_k_allowGeoMediaTracking", false)) {
                    if (!sharedPreferences.getBoolean(sharedPreferences.getString("SPTConsent_GeoMedia_key", "SPTConsent_GeoMedia"), false)) {
                        granted = false;
                    }
                }
                return granted;
            }
            if (sharedPreferences.getBoolean("com_k_allowGeoMediaTracking", false)) {
                allowed = true;
            }
        }
        // UNDEFINED falls through to false, and so does either type when checkSptConsent is false
        // and the app flag is unset.
        return allowed;
    }

    public ConsentChecker(@NonNull Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }
}
