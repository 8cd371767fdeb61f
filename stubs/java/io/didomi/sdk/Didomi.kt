// Stand-in for the Didomi consent SDK: no network. After initialize it becomes ready on the main thread,
// reads its vendors and purposes from didomi_config.json on the class path (the notice's configuration),
// keeps the user's choices in the default shared preferences, tells its listeners when they change, and
// shows its notice and preferences as plain dialogs.
package io.didomi.sdk

import android.app.AlertDialog
import android.app.Application
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager
import io.didomi.sdk.events.ConsentChangedEvent
import io.didomi.sdk.events.EventListener
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

fun interface DidomiCallable {
    fun call()
}

class Didomi private constructor() {

    private var preferences: SharedPreferences? = null
    private var ready = false
    private val readyCallbacks = mutableListOf<DidomiCallable>()
    private val eventListeners = CopyOnWriteArrayList<EventListener>()
    private var vendorIds: List<String> = emptyList()
    private var purposeIds: List<String> = emptyList()

    var isNoticeVisible = false
        private set

    fun initialize(application: Application, parameters: DidomiInitializeParameters) {
        preferences = PreferenceManager.getDefaultSharedPreferences(application)
        val config = Didomi::class.java.classLoader?.getResourceAsStream(CONFIG_FILE)
            ?.bufferedReader()?.use { it.readText() }
            ?.let { JSONObject(it) }
        vendorIds = config?.optJSONArray("vendors")?.let { a -> List(a.length()) { a.getString(it) } }.orEmpty()
        purposeIds = config?.optJSONArray("purposes")?.let { a -> List(a.length()) { a.getString(it) } }.orEmpty()
        Handler(Looper.getMainLooper()).post {
            ready = true
            val callbacks = readyCallbacks.toList()
            readyCallbacks.clear()
            callbacks.forEach { it.call() }
        }
    }

    fun onReady(callback: DidomiCallable) {
        if (ready) callback.call() else readyCallbacks.add(callback)
    }

    fun addEventListener(listener: EventListener) {
        eventListeners.add(listener)
    }

    fun removeEventListener(listener: EventListener) {
        eventListeners.remove(listener)
    }

    fun shouldConsentBeCollected(): Boolean = !readyPreferences().contains(KEY_VENDORS_ENABLED)

    val userStatus: UserStatus
        get() {
            val prefs = readyPreferences()
            return UserStatus(
                UserStatus.Purposes(ids(prefs, KEY_PURPOSES_ENABLED, KEY_PURPOSES_DISABLED)),
                UserStatus.Vendors(ids(prefs, KEY_VENDORS_ENABLED, KEY_VENDORS_DISABLED))
            )
        }

    /** Shows the notice when consent is still to be collected. */
    fun setupUI(activity: FragmentActivity?) {
        if (activity == null || isNoticeVisible || !shouldConsentBeCollected()) return
        isNoticeVisible = true
        AlertDialog.Builder(activity)
            .setTitle("Your privacy")
            .setMessage("We and our ${vendorIds.size} partners use your data to show ads and measure audience.")
            .setCancelable(false)
            .setPositiveButton("Agree and close") { _, _ ->
                isNoticeVisible = false
                saveChoices(purposeIds.toSet(), vendorIds.toSet())
            }
            .setNegativeButton("Disagree") { _, _ ->
                isNoticeVisible = false
                saveChoices(emptySet(), emptySet())
            }
            .setNeutralButton("Learn more") { _, _ ->
                isNoticeVisible = false
                showPreferences(activity)
            }
            .setOnDismissListener { isNoticeVisible = false }
            .show()
    }

    /** Lists the purposes and vendors with their current choice; saving keeps the ticked ones. */
    fun showPreferences(activity: FragmentActivity?) {
        if (activity == null) return
        val ids = purposeIds + vendorIds
        val status = userStatus
        val collected = !shouldConsentBeCollected()
        val checked = BooleanArray(ids.size) { i ->
            val enabled = if (i < purposeIds.size) status.purposes.global.enabled else status.vendors.global.enabled
            !collected || ids[i] in enabled
        }
        AlertDialog.Builder(activity)
            .setTitle("Privacy preferences")
            .setMultiChoiceItems(ids.toTypedArray(), checked) { _, which, isChecked -> checked[which] = isChecked }
            .setPositiveButton("Save") { _, _ ->
                saveChoices(
                    purposeIds.filterIndexed { i, _ -> checked[i] }.toSet(),
                    vendorIds.filterIndexed { i, _ -> checked[purposeIds.size + i] }.toSet()
                )
            }
            .show()
    }

    private fun saveChoices(purposes: Set<String>, vendors: Set<String>) {
        readyPreferences().edit()
            .putStringSet(KEY_PURPOSES_ENABLED, purposes)
            .putStringSet(KEY_PURPOSES_DISABLED, purposeIds.toSet() - purposes)
            .putStringSet(KEY_VENDORS_ENABLED, vendors)
            .putStringSet(KEY_VENDORS_DISABLED, vendorIds.toSet() - vendors)
            .apply()
        eventListeners.forEach { it.consentChanged(ConsentChangedEvent()) }
    }

    private fun ids(prefs: SharedPreferences, enabledKey: String, disabledKey: String) = UserStatus.Ids(
        prefs.getStringSet(enabledKey, null).orEmpty().toSet(),
        prefs.getStringSet(disabledKey, null).orEmpty().toSet()
    )

    private fun readyPreferences(): SharedPreferences {
        check(ready) { "Didomi SDK is not ready" }
        return preferences!!
    }

    companion object {
        private const val CONFIG_FILE = "didomi_config.json"
        private const val KEY_PURPOSES_ENABLED = "didomi_purposes_enabled"
        private const val KEY_PURPOSES_DISABLED = "didomi_purposes_disabled"
        private const val KEY_VENDORS_ENABLED = "didomi_vendors_enabled"
        private const val KEY_VENDORS_DISABLED = "didomi_vendors_disabled"

        private var instance = Didomi()
        private var application: Application? = null

        /** One SDK per running application: a new Application (a new process) finds it not yet initialized. */
        @JvmStatic
        fun getInstance(): Didomi {
            val current = android.app.ActivityThread.currentApplication()
            if (current !== application) {
                application = current
                instance = Didomi()
            }
            return instance
        }
    }
}
