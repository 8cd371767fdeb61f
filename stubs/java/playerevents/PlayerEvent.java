// Stand-in for the Dailymotion player SDK's events: the base of the events a PlayerWebView reports.
package playerevents;

public abstract class PlayerEvent {
}
