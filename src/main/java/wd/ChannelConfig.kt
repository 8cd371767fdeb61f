package wd

/** Local channel refresh settings, as the remote configuration sets them. */
interface ChannelConfig {
    var channelMinDaysRefresh: Long
    var significantChange: Int
}
