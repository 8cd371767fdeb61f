package adconsent

import android.app.Application
import androidx.preference.PreferenceManager
import app.consent.ConsentPreferences
import consent.AdProvider
import consent.ConsentChecker

/**
 * Hands the user's Didomi choice on to the ad SDKs that read their own consent flag (Criteo reads
 * CRTO_ConsentGiven from the default shared preferences).
 */
object AdsConsentManager {

    fun initialize(application: Application) {
        onConsentChanged(application)
    }

    fun onConsentChanged(application: Application) {
        ConsentPreferences(PreferenceManager.getDefaultSharedPreferences(application))
            .saveConsent(ConsentChecker.isVendorEnabled(AdProvider.CRITEO))
    }
}
