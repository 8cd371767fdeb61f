package com.lorveria.permissions.model

import android.content.Context
import androidx.annotation.Keep
import com.lorveria.helper.PreferenceHelper
import org.json.JSONObject

/**
 * LocPermServerConfig collects the location permission configuration sent by the server
 * and stores it in preferences (SPTGpsServerConfig)
 */
open class LocPermServerConfig {
    @Keep
    enum class ServerAskType {
        ALWAYS,
        WHEN_IN_USE_FIRST
    }

    /**
     * How the permission is requested
     */
    var askType = ServerAskType.WHEN_IN_USE_FIRST
        private set

    /**
     * Server value "ask_min_days"
     */
    var askMinDays = 0
        private set

    /**
     * Server value "ask_min_launches"
     */
    var askMinLaunches = 5
        private set

    /**
     * Server value "retry_min_days"
     */
    var retryMinDays = 0
        private set

    /**
     * Server value "retry_min_launches"
     */
    var retryMinLaunches = 5
        private set

    /**
     * Server value "ios_promote_min_days"
     */
    var iosPromoteMinDays = 0
        private set

    /**
     * Server value "ios_promote_min_launches"
     */
    var iosPromoteMinLaunches = 5
        private set

    /**
     * Whether to ask without consent, true by default
     */
    var askIfNoConsent = true
        private set
    /**
     * Is loaded
     */
    var isLoaded = false
        private set

    /**
     * Parses the server values and saves the configuration
     * @param json
     */
    fun parseJson(context: Context, json: JSONObject) {
        // This is set before any key is read, so the saved copy reports itself as loaded. Keys
        // absent from json keep their current values, which may be defaults or earlier server
        // values.
        isLoaded = true
        if (json.has("ask_min_days")) {
            askMinDays = json.getInt("ask_min_days")
        }
        if (json.has("ask_min_launches")) {
            askMinLaunches = json.getInt("ask_min_launches")
        }
        if (json.has("retry_min_days")) {
            retryMinDays = json.getInt("retry_min_days")
        }
        if (json.has("retry_min_launches")) {
            retryMinLaunches = json.getInt("retry_min_launches")
        }
        if (json.has("ios_promote_min_days")) {
            iosPromoteMinDays = json.getInt("ios_promote_min_days")
        }
        if (json.has("ios_ask_mode")) {
            askType = toAskType(json.getString("ios_ask_mode"))
        }
        if (json.has("ios_promote_min_launches")) {
            iosPromoteMinLaunches = json.getInt("ios_promote_min_launches")
        }
        if (json.has("ask_if_no_consent")) {
            // optBoolean falls back to true when the value is neither a boolean nor
            // "true"/"false", so a malformed value still allows asking.
            askIfNoConsent = json.optBoolean("ask_if_no_consent", true)
        }
        save(context)
    }

    /**
     * Save the configuration
     */
    open fun save(context: Context) {
        // The whole object is stored under one key, isLoaded included. loadConfig reads back from
        // the same key.
        PreferenceHelper.saveObject(context, GPS_SERVER_CONFIGURATION, this)
    }

    companion object {
        private const val GPS_SERVER_CONFIGURATION = "SPTGpsServerConfig"

        /**
         * Maps the server ask mode to the internal ask type
         * @param name
         * @return
         */
        private fun toAskType(name: String): ServerAskType {
            // Only the two listed modes give WHEN_IN_USE_FIRST. Any other string, empty included,
            // gives ALWAYS.
            return when (name) {
                "when_in_use" -> ServerAskType.WHEN_IN_USE_FIRST
                "when_in_use_only_for_device_after_ios11" -> ServerAskType.WHEN_IN_USE_FIRST
                else -> ServerAskType.ALWAYS
            }
        }

        /**
         * Loads the stored configuration, or a default one
         * @param context
         * @return
         */
        fun loadConfig(context: Context): LocPermServerConfig {
            val config = PreferenceHelper.getObject(
                context, GPS_SERVER_CONFIGURATION, LocPermServerConfig::class.java
            )
            // With nothing stored, the defaults apply: 0 days, 5 launches, asking without consent,
            // isLoaded false.
            return config ?: LocPermServerConfig()
        }
    }
}
