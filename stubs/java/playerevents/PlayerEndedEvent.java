// Stand-in for the Dailymotion player SDK's events: the player ended event.
package playerevents;

public class PlayerEndedEvent extends PlayerEvent {
}
