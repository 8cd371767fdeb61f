package app.registry

import android.content.Context

/**
 * App-wide registry shared by the tracking SDKs: the application context they start from and the
 * user's choice on the sale of their data.
 */
class AppRegistry private constructor() {

    lateinit var context: Context

    var consentToSellData = false
        private set

    fun setConsentToSellDataForAllUsers(consent: Boolean) {
        consentToSellData = consent
    }

    companion object {
        private val instance = AppRegistry()

        @JvmStatic
        fun getInstance(): AppRegistry = instance
    }
}
