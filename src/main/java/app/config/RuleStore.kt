package app.config

import android.content.SharedPreferences
import org.json.JSONObject

/** Keeps the last remote configuration as received, for rules read later by key. */
class RuleStore(private val prefs: SharedPreferences) {

    fun getRule(key: String): Any? =
        prefs.getString("SPT_REMOTE_RULES", null)?.let { JSONObject(it).opt(key) }

    fun updateFromConfig(config: Map<String, Any>) {
        prefs.edit().putString("SPT_REMOTE_RULES", JSONObject(config).toString()).apply()
    }
}
