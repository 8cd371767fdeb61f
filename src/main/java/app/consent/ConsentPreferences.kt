package app.consent

import android.content.SharedPreferences

open class ConsentPreferences(open val preferences: SharedPreferences) {

    open fun saveConsent(consent: Boolean) {
        preferences
            .edit()
            .putBoolean("CRTO_ConsentGiven", consent)
            .apply()
    }

    /**
     * A missing key reads as false, so consent is never assumed.
     */
    open fun isConsentGiven() = preferences.getBoolean("CRTO_ConsentGiven", false)

    companion object
}
