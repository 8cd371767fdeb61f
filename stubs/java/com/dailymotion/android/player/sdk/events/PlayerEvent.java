// Stand-in for the Dailymotion player SDK's events: the base of the events a PlayerWebView reports.
package com.dailymotion.android.player.sdk.events;

public abstract class PlayerEvent {
}
