// Stand-in for the Dailymotion player SDK's events: the player ready event.
package playerevents;

public class PlayerReadyEvent extends PlayerEvent {
}
