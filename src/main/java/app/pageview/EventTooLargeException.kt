/*
 * A Throwable whose message compares the event size with its limit.
 */
package app.pageview

class EventTooLargeException(size: Int, limit: Int) : Throwable("Event too large: $size > $limit")
