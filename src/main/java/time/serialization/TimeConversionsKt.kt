/*
 * Converts instants and local dates between java.time and kotlinx-datetime types in both
 * directions.
 */
package time.serialization

import kotlinx.datetime.toJavaInstant as kotlinxToJavaInstant
import kotlinx.datetime.toJavaLocalDate as kotlinxToJavaLocalDate
import java.time.Instant as JavaInstant
import java.time.LocalDate as JavaLocalDate
import kotlinx.datetime.Instant as KotlinInstant
import kotlinx.datetime.LocalDate as KotlinLocalDate

/**
 * The conversion goes through epoch milliseconds, so sub-millisecond precision is lost; for
 * example, 1,500,000 nanoseconds past the epoch becomes 1 ms.
 */
internal fun JavaInstant.toKotlinInstant() = KotlinInstant.fromEpochMilliseconds(this.toEpochMilli())

// Delegates to the kotlinx-datetime converter.
internal fun KotlinInstant.toJavaInstant() = this.kotlinxToJavaInstant()

// Delegates to the kotlinx-datetime converter.
internal fun KotlinLocalDate.toJavaLocalDate() = this.kotlinxToJavaLocalDate()

/**
 * Copies year, month and day one field at a time; month numbers run from 1 to 12 on both sides.
 */
internal fun JavaLocalDate.toKotlinLocalDate() = KotlinLocalDate(this.year, this.monthValue, this.dayOfMonth)
