/*
 * Tracks global consent by combining the geo flags from ConsentChecker with IAB TCF v1 and v2
 * values in the default SharedPreferences. The constructor computes the starting state and then
 * registers this object as a preferences listener. After that, every preferences change recomputes
 * hasGlobalConsent(). Only a change in that result is dispatched to the ListenerRegistry and
 * cached in consentGranted. The geo setters and recordOptInDate write through apply(), which in
 * turn triggers the listener.
 */
package app.consent3;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import java.util.Arrays;

import eventbus.ListenerRegistry;
import app.model.Setting;
import java.util.Optional;
import com.melvilia.basemanager.Logger;

public class ConsentManager implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Holds the last global consent value that was dispatched, or the one computed in the
     * constructor; each fresh result is compared against it to suppress repeat dispatches.
     */
    private boolean consentGranted;
    protected ListenerRegistry consentDispatcher;
    ConsentChecker geoConsentChecker;
    protected Logger logger;
    protected SharedPreferences preferences;
    TcfV1Reader tcfV1Reader = new TcfV1Reader();
    TcfV2Reader tcfV2Reader = new TcfV2Reader();

    /**
     * Returns the TCF v2 TC string when it is stored, else the v1 consent string, else empty; v2
     * wins when both exist.
     */
    @NonNull
    public Optional<String> getTcfConsent() {
        this.tcfV1Reader.getClass();
        Optional v1Consent = Optional.ofNullable(this.preferences.getString("IABConsent_ConsentString", null));
        this.tcfV2Reader.getClass();
        Optional v2Consent = Optional.ofNullable(this.preferences.getString("IABTCF_TCString", null));
        if (v2Consent.isPresent()) {
            return v2Consent;
        }
        if (v1Consent.isPresent()) {
            return v1Consent;
        }
        return Optional.empty();
    }

    @NonNull
    public boolean hasGlobalConsent() {
        // Geo consent counts if either geo data or geo media is granted, including the SPT flags.
        boolean geoConsent = isGeoDataAllowed() || isGeoMediaAllowed();

        // Vendor 569 is consented when the bit at index 568 is '1'
        boolean tcfV1Consent = false;
        this.tcfV1Reader.getClass();
        Optional<String> vendorConsentsV1 = Optional.ofNullable(this.preferences.getString("IABConsent_ParsedVendorConsents", null));
        // The length check keeps charAt from throwing on a short string. A missing key gives an
        // empty Optional and skips the block.
        if (vendorConsentsV1.isPresent() && vendorConsentsV1.get().length() >= 569 && vendorConsentsV1.get().charAt(568) == '1') {
            this.tcfV1Reader.getClass();
            Optional<String> purposeConsentsV1 = Optional.ofNullable(this.preferences.getString("IABConsent_ParsedPurposeConsents", null));
            TcfV1Purpose tcfV1Purpose = TcfV1Purpose.STORAGE_AND_ACCESS;
            // Purpose ids are 1-based and string indexes are 0-based, so STORAGE_AND_ACCESS, with
            // id 1, is read at index 0. For example, "10110" grants it and "01110" does not.
            if (purposeConsentsV1.isPresent() && purposeConsentsV1.get().length() >= tcfV1Purpose.getId()
                    && purposeConsentsV1.get().charAt(tcfV1Purpose.getId() - 1) == '1') {
                tcfV1Consent = true;
            }
        }

        // Same check against the TCF v2 keys: vendor 569 and purpose 1 must both be '1'.
        boolean tcfV2Consent = false;
        this.tcfV2Reader.getClass();
        Optional<String> vendorConsentsV2 = Optional.ofNullable(this.preferences.getString("IABTCF_VendorConsents", null));
        if (vendorConsentsV2.isPresent() && vendorConsentsV2.get().length() >= 569 && vendorConsentsV2.get().charAt(568) == '1') {
            this.tcfV2Reader.getClass();
            Optional<String> purposeConsentsV2 = Optional.ofNullable(this.preferences.getString("IABTCF_PurposeConsents", null));
            TcfV2Purpose tcfV2Purpose = TcfV2Purpose.STORAGE_AND_ACCESS;
            if (purposeConsentsV2.isPresent() && purposeConsentsV2.get().length() >= tcfV2Purpose.getId()
                    && purposeConsentsV2.get().charAt(tcfV2Purpose.getId() - 1) == '1') {
                tcfV2Consent = true;
            }
        }

        return tcfV2Consent || geoConsent || tcfV1Consent;
    }

    /**
     * Runs on every preferences change, including changes to unrelated keys. The three key lists
     * only decide what gets logged, while the consent recomputation below always runs.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        ConsentChecker consentChecker = this.geoConsentChecker;
        consentChecker.getClass();
        if (Arrays.asList(new String[]{"com_k_allowGeoMediaTracking", "com_k_allowGeoDataTracking", consentChecker.preferences.getString("SPTConsent_GeoMedia_key", "SPTConsent_GeoMedia"), consentChecker.preferences.getString("SPTConsent_GeoData_Key", "SPTConsent_GeoData")}).indexOf(key) != -1) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Geo consent changed for key: ");
            stringBuilder.append(key);
            this.logger.info(stringBuilder.toString());
        }
        this.tcfV1Reader.getClass();
        if (Arrays.asList(new String[]{"IABConsent_ConsentString", "IABConsent_ParsedPurposeConsents", "IABConsent_ParsedVendorConsents"}).indexOf(key) != -1) {
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append("TCFV1 consent changed for key: ");
            stringBuilder2.append(key);
            this.logger.info(stringBuilder2.toString());
            StringBuilder stringBuilder3 = new StringBuilder();
            stringBuilder3.append("TCFV1 string: ");
            stringBuilder3.append(Optional.ofNullable(sharedPreferences.getString("IABConsent_ConsentString", null)));
            this.logger.debug(stringBuilder3.toString());
        }
        this.tcfV2Reader.getClass();
        if (Arrays.asList(new String[]{"IABTCF_TCString", "IABTCF_VendorConsents", "IABTCF_PurposeConsents", "IABTCF_SpecialFeaturesOptIns"}).indexOf(key) != -1) {
            StringBuilder stringBuilder4 = new StringBuilder();
            stringBuilder4.append("TCFV2 consent changed for key: ");
            stringBuilder4.append(key);
            this.logger.info(stringBuilder4.toString());
            StringBuilder stringBuilder5 = new StringBuilder();
            stringBuilder5.append("TCFV2 string: ");
            stringBuilder5.append(Optional.ofNullable(sharedPreferences.getString("IABTCF_TCString", null)));
            this.logger.debug(stringBuilder5.toString());
        }
        boolean hasGlobalConsent = hasGlobalConsent();
        // Dispatches only on a real change, for example false to true after a v2 vendor and
        // purpose grant. A grant dispatches Setting("yes"); a revocation dispatches an
        // argument-less Setting.
        if (this.consentGranted != hasGlobalConsent) {
            StringBuilder stringBuilder6 = new StringBuilder();
            stringBuilder6.append("Global Consent has changed to: ");
            stringBuilder6.append(hasGlobalConsent);
            this.logger.info(stringBuilder6.toString());
            this.consentDispatcher.dispatch(hasGlobalConsent ? new Setting("yes") : new Setting());
            // Updated after the dispatch, so listeners run before the cached value changes.
            this.consentGranted = hasGlobalConsent;
        }
    }

    public ConsentManager(@NonNull Context context, @NonNull Logger logger, @NonNull ListenerRegistry listenerRegistry) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.logger = logger;
        this.consentDispatcher = listenerRegistry;
        this.geoConsentChecker = new ConsentChecker(context);
        // Computed before registering, so the first change event is compared with the state at
        // construction and not with the field's default false.
        this.consentGranted = hasGlobalConsent();
        this.preferences.registerOnSharedPreferenceChangeListener(this);
    }

    public void setGeoDataTracking(@NonNull boolean allowed) {
        this.geoConsentChecker.getClass();
        // apply() updates memory at once and notifies this listener, which may then dispatch a new
        // global consent.
        this.preferences.edit().putBoolean("com_k_allowGeoDataTracking", allowed).apply();
    }

    @NonNull
    public boolean isOptInExpired(long maxAgeMillis) {
        // A missing opt-in date reads as 0, so the age equals the current epoch time and exceeds
        // any realistic limit. For example, a date recorded 2 days ago with a limit of 86400000
        // (one day) gives true.
        return System.currentTimeMillis() - this.preferences.getLong("com_k_tracking_preferences_optin_date", 0) > maxAgeMillis;
    }

    public void setGeoMediaTracking(@NonNull boolean allowed) {
        this.geoConsentChecker.getClass();
        this.preferences.edit().putBoolean("com_k_allowGeoMediaTracking", allowed).apply();
    }

    @NonNull
    public boolean isGeoDataAllowed() {
        return this.geoConsentChecker.isConsentGranted(this.preferences, GeoConsentType.GEODATA, true);
    }

    @NonNull
    public boolean isGeoMediaAllowed() {
        return this.geoConsentChecker.isConsentGranted(this.preferences, GeoConsentType.GEOMEDIA, true);
    }

    /**
     * Stores the current time as the opt-in date that isOptInExpired later compares against.
     */
    public void recordOptInDate() {
        this.preferences.edit().putLong("com_k_tracking_preferences_optin_date", System.currentTimeMillis()).apply();
    }
}
