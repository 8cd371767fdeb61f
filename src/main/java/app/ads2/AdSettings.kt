package app.ads2

/**
 * The switch that all ad loads and ad SDK start-ups check. Ads are on unless it is turned off.
 */
object AdSettings {
    @Volatile
    var enabled = true

    fun isEnabled() = enabled
}
