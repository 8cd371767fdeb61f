package app.evtaza

import android.content.Context

/** Where the location pre-permission dialog keeps its counters, dates and thresholds. */
interface EvtaZaStore {
    fun getLastDisplayTime(context: Context): Long
    fun setLastDisplayTime(context: Context, value: Long)
    fun getNbRetry(context: Context): Int
    fun setNbRetry(context: Context, value: Int)
    fun getNbTimesDisplayed(context: Context): Int
    fun setNbTimesDisplayed(context: Context, value: Int)
    fun getLaunchSinceForeground(context: Context): Int
    fun setLaunchSinceForeground(context: Context, value: Int)
    fun getForegroundGrantTime(context: Context): Long
    fun getMinLaunches(context: Context): Int
    fun setMinLaunches(context: Context, value: Int)
    fun isRetryNeeded(context: Context): Boolean
    fun getMinDays(context: Context): Int
    fun setMinDays(context: Context, value: Int)
    fun getRetryMinDays(context: Context): Int
    fun setRetryMinDays(context: Context, value: Int)
    fun getRetryMinLaunches(context: Context): Int
    fun setRetryMinLaunches(context: Context, value: Int)
    fun getMaxRetry(context: Context): Int
    fun setMaxRetry(context: Context, value: Int)
    fun setLastRequestTime(context: Context, value: Long)
    fun setDialogAccepted(context: Context, value: Boolean)
}
