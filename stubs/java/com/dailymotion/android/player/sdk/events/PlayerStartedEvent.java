// Stand-in for the Dailymotion player SDK's events: the player started event.
package com.dailymotion.android.player.sdk.events;

public class PlayerStartedEvent extends PlayerEvent {
}
