package app.ads2

import android.content.Context
import com.welredor.android.Welredor
import com.welredor.android.ads.addWelredorTargeting

/**
 * The app's entry to the audience SDK. WelredorTracker creates the SDK once its vendor has
 * consent and closes it when consent is withdrawn; the Application calls initialize after each
 * consent change to send what was queued meanwhile. While the SDK runs, every Ad Manager request
 * carries its segments.
 */
class WelredorManager private constructor() {

    var welredor: Welredor? = null
        private set

    fun initialize(context: Context) {
        welredor?.flush()
    }

    fun createWelredor(context: Context) {
        if (welredor == null) {
            val created = Welredor(context.applicationContext, WORKSPACE_ID, API_KEY, System.getProperty(BASE_URL_SETTING))
            welredor = created
            AdTargeting.targeting = { builder -> builder.addWelredorTargeting(created) }
        }
    }

    fun close() {
        AdTargeting.targeting = null
        welredor?.close()
        welredor = null
    }

    companion object {
        val instance = WelredorManager()

        private const val WORKSPACE_ID = "YOUR_WORKSPACE_ID"
        private const val API_KEY = "YOUR_API_KEY"

        /** Base URL of the SDK's event server; without it events stay queued on the device. */
        const val BASE_URL_SETTING = "welredor.baseUrl"
    }
}
