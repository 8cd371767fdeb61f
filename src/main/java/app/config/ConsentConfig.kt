/*
 * Stores two consent timing settings in SharedPreferences, falling back to 48 for the post
 * interval and 2 for the attempt interval until updateFromConfig or a setter supplies a value.
 * updateFromConfig writes only the keys present in the map and leaves the other one untouched.
 */
package app.config

import android.content.SharedPreferences

class ConsentConfig(private val preferences: SharedPreferences) {
    fun updateFromConfig(config: Map<String, Any>) {
        // A present value that is not an Int throws at the cast; when the second key fails, the
        // first has already been saved.
        if (config.containsKey(CONSENT_POST_TIME_INTERVAL))
            setPostTimeInterval(config[CONSENT_POST_TIME_INTERVAL] as Int)
        if (config.containsKey(CONSENT_ATTEMPT_POST_TIME_INTERVAL))
            setAttemptPostTimeInterval(config[CONSENT_ATTEMPT_POST_TIME_INTERVAL] as Int)
    }

    fun getAttemptPostTimeInterval(): Int {
        return preferences.getInt(CONSENT_ATTEMPT_POST_TIME_INTERVAL, 2)
    }

    fun setAttemptPostTimeInterval(value: Int) {
        preferences.edit().putInt(CONSENT_ATTEMPT_POST_TIME_INTERVAL, value).apply()
    }

    fun getPostTimeInterval(): Int {
        return preferences.getInt(CONSENT_POST_TIME_INTERVAL, 48)
    }

    fun setPostTimeInterval(value: Int) {
        preferences.edit().putInt(CONSENT_POST_TIME_INTERVAL, value).apply()
    }

    companion object {
        const val CONSENT_POST_TIME_INTERVAL = "CONSENT_POST_TIME_INTERVAL"
        const val CONSENT_ATTEMPT_POST_TIME_INTERVAL =
            "CONSENT_ATTEMPT_POST_TIME_INTERVAL"
    }
}
