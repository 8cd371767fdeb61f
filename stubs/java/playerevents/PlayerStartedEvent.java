// Stand-in for the Dailymotion player SDK's events: the player started event.
package playerevents;

public class PlayerStartedEvent extends PlayerEvent {
}
