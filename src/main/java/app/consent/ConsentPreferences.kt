package app.consent

import android.content.SharedPreferences
import app.prefs.SharedPrefsProvider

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

    /**
     * The app's own choices, kept in its preferences (SharedPrefsProvider): the onboarding still to show, the
     * complete-profile prompt already shown, the push opt-in.
     */
    companion object {
        private const val KEY_ONBOARDING_PENDING = "ConsentPreferences.ONBOARDING_PENDING"
        private const val KEY_PROMPT_SHOWN = "ConsentPreferences.PROMPT_SHOWN"
        private const val KEY_OPT_IN_PUSH = "ConsentPreferences.OPT_IN_PUSH"

        /** True on a first run, until the splash has shown the onboarding. */
        fun isOnboardingPending() = SharedPrefsProvider[KEY_ONBOARDING_PENDING, true]

        fun setOnboardingPending(pending: Boolean) {
            SharedPrefsProvider[KEY_ONBOARDING_PENDING] = pending
        }

        fun isPromptShown() = SharedPrefsProvider[KEY_PROMPT_SHOWN, false]

        fun markPromptShown(shown: Boolean) {
            SharedPrefsProvider[KEY_PROMPT_SHOWN] = shown
        }

        fun getOptInPush() = SharedPrefsProvider[KEY_OPT_IN_PUSH, false]

        fun setOptInPush(optIn: Boolean) {
            SharedPrefsProvider[KEY_OPT_IN_PUSH] = optIn
        }
    }
}
