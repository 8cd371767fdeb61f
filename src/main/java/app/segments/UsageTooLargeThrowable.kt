/*
 * Error whose message carries the measured usage size and the maximum.
 */
package app.segments

internal class UsageTooLargeThrowable(size: Int, max: Int) : Throwable("Usage too large: $size > $max")
