// Stand-in for the Dailymotion player SDK's events: the player ended event.
package com.dailymotion.android.player.sdk.events;

public class PlayerEndedEvent extends PlayerEvent {
}
