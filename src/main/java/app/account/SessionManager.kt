/*
 * Keeps the signed-in user's id, email, access token and refresh token as four strings in
 * SharedPrefsProvider. One setter writes all four, one writes only the token pair, and one nulls
 * every key. Getters read storage on each call, so instances hold no state of their own and all
 * share the same values.
 */
package app.account

import app.prefs.SharedPrefsProvider

class SessionManager {
    companion object {
        private const val KEY_USER_ID = "SessionManager.KEY_USER_ID"
        private const val KEY_USER_EMAIL = "SessionManager.KEY_USER_EMAIL"
        private const val KEY_ACCESS_TOKEN = "SessionManager.KEY_ACCESS_TOKEN"
        /**
         * The concatenation gives the same "SessionManager." prefix as the other keys and is still
         * a compile-time constant.
         */
        private const val KEY_REFRESH_TOKEN = "SessionManager" +
                ".KEY_REFRESH_TOKEN"
    }

    fun clearSession() {
        SharedPrefsProvider.putString(KEY_USER_ID, null)
        SharedPrefsProvider.putString(KEY_USER_EMAIL, null)
        SharedPrefsProvider.putString(KEY_ACCESS_TOKEN, null)
        SharedPrefsProvider.putString(KEY_REFRESH_TOKEN, null)
    }

    /**
     * The id and email are left untouched, so a token refresh keeps the user identity.
     */
    fun saveTokens(accessToken: String, refreshToken: String) {
        SharedPrefsProvider.putString(KEY_ACCESS_TOKEN, accessToken)
        SharedPrefsProvider.putString(KEY_REFRESH_TOKEN, refreshToken)
    }

    fun saveSession(userId: String, email: String, accessToken: String, refreshToken: String) {
        SharedPrefsProvider.putString(KEY_USER_ID, userId)
        SharedPrefsProvider.putString(KEY_USER_EMAIL, email)
        SharedPrefsProvider.putString(KEY_ACCESS_TOKEN, accessToken)
        SharedPrefsProvider.putString(KEY_REFRESH_TOKEN, refreshToken)
    }

    fun getAccessToken() = SharedPrefsProvider.getString(KEY_ACCESS_TOKEN)

    fun getRefreshToken() = SharedPrefsProvider.getString(KEY_REFRESH_TOKEN)

    fun getUserEmail() = SharedPrefsProvider.getString(KEY_USER_EMAIL)

    fun getUserId() = SharedPrefsProvider.getString(KEY_USER_ID)
}
