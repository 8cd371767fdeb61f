package consent

import android.app.Application
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager
import io.didomi.sdk.Didomi
import io.didomi.sdk.DidomiInitializeParameters
import io.didomi.sdk.Log

/**
 * Helps to handle Didomi operations
 */
object DidomiHelper {

    /** The object itself, for callers that reach it as `DidomiHelper.instance`. */
    val instance get() = this

    private var consentChangedListener: ConsentChangedListener? = null

    private fun handleNoticeRequest(listener: RequestNoticeListener, activity: AppCompatActivity) {
        try {
            when {
                // A notice already on screen is not set up again; the caller is told the request
                // was skipped.
                Didomi.getInstance().isNoticeVisible -> {
                    listener.onNoticeSkipped()
                }
                Didomi.getInstance().shouldConsentBeCollected() -> {
                    Log.i("Didomi: shouldConsentBeCollected")
                    // The listener is registered before setupUI so a consent change made in the
                    // popup reaches the caller. Each call replaces the listener of the previous call.
                    consentChangedListener?.let { Didomi.getInstance().removeEventListener(it) }
                    consentChangedListener = ConsentChangedListener(listener).also {
                        Didomi.getInstance().addEventListener(it)
                    }

                    // Show the consent popup if needed
                    Didomi.getInstance().setupUI(activity)
                }
                else -> {
                    Log.i("Didomi: !shouldConsentBeCollected")
                    listener.onConsentUpdated()
                }
            }
        } catch (exception: Exception) {
            // A failed request still ends in onNoticeSkipped, so the caller is not left waiting.
            Log.e("Error on Didomi request notice", exception)
            listener.onNoticeSkipped()
        }
    }

    private fun showPreferencesWhenReady(activity: FragmentActivity) {
        Didomi.getInstance().let {
            // Show the preferences popup if Didomi is fetched and ready
            it.setupUI(activity)
            it.showPreferences(activity)
        }
    }

    /**
     * Initialize the Didomi SDK
     */
    fun initialize(application: Application) {
        try {
            // Failures are only logged, so app startup goes on.
            Didomi.getInstance().initialize(
                application = application,
                parameters = DidomiInitializeParameters(
                    apiKey = "YOUR_API_KEY",
                    noticeId = "YOUR_NOTICE_ID"
                )
            )
        } catch (exception: Exception) {
            Log.e("Error while initializing the Didomi SDK", exception)
        }
    }

    fun showPreferences(activity: FragmentActivity) {
        try {
            Didomi.getInstance().onReady {
                showPreferencesWhenReady(activity)
            }
        } catch (exception: Exception) {
            Log.e("Error on showing Didomi preferences", exception)
        }
    }

    fun getTcString(context: Context?): String {
        // A null context gives an empty string, the same as when no TC string is stored.
        if (context == null) return ""
        // IABTCF_TCString is the IAB TCF key in default shared preferences; a missing value
        // becomes an empty string.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
            "IABTCF_TCString",
            ""
        ).orEmpty()
    }

    fun getDisabledPurposes(): Set<String> {
        // Unlike ConsentChecker, SDK exceptions are not caught here and reach the caller.
        return Didomi.getInstance().userStatus.purposes.global.disabled
    }

    /**
     * Request the consent notice once Didomi is ready
     */
    fun requestNotice(
        activity: AppCompatActivity,
        listener: RequestNoticeListener
    ) {
        Didomi.getInstance().onReady {
            handleNoticeRequest(listener, activity)
        }
    }

    interface RequestNoticeListener {
        /**
         * Call back when the notice request is skipped or fails
         */
        fun onNoticeSkipped()

        /**
         * Call back when the consent is updated or does not need to be collected
         */
        fun onConsentUpdated()
    }
}
