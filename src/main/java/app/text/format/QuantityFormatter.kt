package app.text.format

import com.calvifen.marmiton.shared.logic.resources.PluralStringEntity
import kotlin.math.roundToInt

// Approximate a decimal float into a friendly fraction string.
fun formatFraction(fl: Float): String {
  if (fl.isNaN() || fl <= 0) return "0"
  return when {
    fl == 0f -> "0"
    // Bounds are shared between ranges and the first matching branch wins, so 0.29 yields "1/4".
    fl in 0f..0.29f -> "1/4"
    fl in 0.29f..0.41f -> "1/3"
    fl in 0.41f..0.58f -> "1/2"
    fl in 0.58f..0.7f -> "2/3"
    fl in 0.7f..0.88f -> "3/4"
    else -> {
      // Fractional part of values from 0.88 up. For example, 2.3 gives "2,5" and 2.8 rounds to
      // "3".
      val value = fl % 1
      when {
        value in 0f..0.2f -> fl.toInt().toString()
        value in 0.2f..0.69f -> "${fl.toInt()},5"
        else -> fl.roundToInt().toString()
      }
    }
  }
}

// Selects plural or singular form based on value threshold.
// niceDisplay = true uses 1.69f threshold, false uses 2.0f.
fun PluralStringEntity.pickPluralText(value: Float?, niceDisplay: Boolean): String {
  val threshold = if (niceDisplay) 1.69f else 2f
  return if (value != null && value >= threshold) plural else single
}
