/*
 * Converts and formats java.time values for display, resolving dates through the device's default
 * time zone and locale. Date-only values are taken at the start of their day, and both private
 * format helpers build a fresh pattern formatter on each call.
 */
package app.ui

import android.content.Context
import com.calvifen.marmiton.activities.R
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale

fun LocalDate.toDate(): Date =
    Date.from(atStartOfDay().atZone(ZoneId.systemDefault()).toInstant())

fun LocalDate.formatLocalDateDate(): String =
    formatLocalDate(date = this, pattern = "dd/MM/yyyy")

fun LocalDate.toInstant2(): Instant =
    atStartOfDay(ZoneId.systemDefault()).toInstant()


fun Instant.formatInstantDate(): String =
    formatInstant(instant = this, pattern = "dd/MM/yyyy")

fun Instant.formatTime(): String =
    formatInstant(instant = this, pattern = "HH:mm")

fun LocalDate.toIsoDate(): String {
    val formatter = DateTimeFormatter.ISO_DATE
        .withLocale(Locale.getDefault())
        .withZone(ZoneId.systemDefault())
    return formatter.format(this)
}

/**
 * The zone is required because an Instant carries no calendar fields, so a dd/MM/yyyy or HH:mm
 * pattern can only be filled after the instant is converted in the system zone.
 */
private fun formatInstant(instant: Instant, pattern: String): String {
    val formatter = DateTimeFormatter.ofPattern(pattern)
        .withLocale(Locale.getDefault())
        .withZone(ZoneId.systemDefault())
    return formatter.format(instant)
}

private fun formatLocalDate(date: LocalDate, pattern: String): String {
    val formatter = DateTimeFormatter.ofPattern(pattern)
        .withLocale(Locale.getDefault())
        .withZone(ZoneId.systemDefault())
    return formatter.format(date)
}

/**
 * Integer division drops the remainder toward zero: 150 minutes gives 2, and 59 gives 0.
 */
fun Int.minutesToHours(): Int {
    return this / 60
}

/**
 * Returns null for a null receiver. DayOfWeek values always lie in 1..7 with Monday as 1, so the
 * else branch is Sunday (7).
 */
fun DayOfWeek?.getShortDayName(context: Context): String? {
    return if (this != null && value in 1..7) {
        val resource = when (value) {
            1 -> {
                R.string.day_short_mon
            }
            2 -> {
                R.string.day_short_tue
            }
            3 -> {
                R.string.day_short_wed
            }
            4 -> {
                R.string.day_short_thu
            }
            5 -> {
                R.string.day_short_fri
            }
            6 -> {
                R.string.day_short_sat
            }
            else -> {
                R.string.day_short_sun
            }
        }
        context.getString(resource)
    } else null
}
