// Stand-in for the Dailymotion player SDK's events: the player ready event.
package com.dailymotion.android.player.sdk.events;

public class PlayerReadyEvent extends PlayerEvent {
}
