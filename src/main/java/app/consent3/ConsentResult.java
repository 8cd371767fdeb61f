/*
 * Holds the outcome of the advertising id lookup: the optional id and the ConsentManager passed
 * with it, each exposed as a public field and through a getter.
 */
package app.consent3;

import androidx.annotation.NonNull;

import java.util.Optional;

public class ConsentResult {
    public Optional<String> consentData;
    public ConsentManager consentManager;

    public ConsentResult(@NonNull boolean adTrackingAllowed, @NonNull ConsentManager consentManager, @NonNull Optional<String> apiResult) {
        this.consentManager = consentManager;
        this.consentData = apiResult;
    }

    public Optional<String> getConsentData() {
        return this.consentData;
    }

    public ConsentManager getConsentManager() {
        return this.consentManager;
    }
}
