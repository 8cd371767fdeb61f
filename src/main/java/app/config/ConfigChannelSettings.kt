/*
 * Keeps channel refresh settings in SharedPreferences: each getter reads its key with a default,
 * and each setter writes it with apply(). RefreshParams and ChannelConfig read the same stored
 * values, and updateFromConfig merges a server map into them.
 */
package app.config

import android.content.SharedPreferences
import params.RefreshParams
import wd.ChannelConfig

open class ConfigChannelSettings(private val prefs: SharedPreferences) : ChannelConfig, RefreshParams {
    /**
     * Both methods delegate to the stored properties, so either interface sees the same preference
     * value.
     */
    override fun refreshDays(): Long = channelMinDaysRefresh
    override fun distanceKm(): Int = significantChange

    override var channelMinDaysRefresh: Long
        get() = prefs.getLong("SPT_CONFIG_CHANNEL_MIN_DAYS_REFRESH", 7L)
        set(value) {
            prefs.edit().putLong("SPT_CONFIG_CHANNEL_MIN_DAYS_REFRESH", value).apply()
        }
    override var significantChange: Int
        get() = prefs.getInt("SPT_CONFIG_SIGNIFICANT_CHANGE", 20)
        set(value) {
            prefs.edit().putInt("SPT_CONFIG_SIGNIFICANT_CHANGE", value).apply()
        }
    open var isChannelActivated: Boolean
        get() = prefs.getBoolean("SPT_CONFIG_CHANNEL_ACTIVATED", true)
        set(value) {
            prefs.edit().putBoolean("SPT_CONFIG_CHANNEL_ACTIVATED", value).apply()
        }

    /**
     * Only keys present in the map are written. Activation becomes true only for an Int 1, and a
     * value of the wrong type throws after any earlier keys were already saved.
     */
    open fun updateFromConfig(config: Map<String, Any>) {
        if (config.containsKey("SPT_CONFIG_CHANNEL_ACTIVATED")) isChannelActivated = (config["SPT_CONFIG_CHANNEL_ACTIVATED"] == 1)
        if (config.containsKey("SPT_CONFIG_CHANNEL_MIN_DAYS_REFRESH")) channelMinDaysRefresh = config["SPT_CONFIG_CHANNEL_MIN_DAYS_REFRESH"] as Long
        if (config.containsKey("SPT_CONFIG_SIGNIFICANT_CHANGE")) significantChange = config["SPT_CONFIG_SIGNIFICANT_CHANGE"] as Int
    }
}
