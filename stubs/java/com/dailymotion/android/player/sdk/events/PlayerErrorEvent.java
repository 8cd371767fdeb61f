// Stand-in for the Dailymotion player SDK's events: the player error event, with its reason.
package com.dailymotion.android.player.sdk.events;

public class PlayerErrorEvent extends PlayerEvent {
    public final String message;

    public PlayerErrorEvent(String message) {
        this.message = message;
    }
}
