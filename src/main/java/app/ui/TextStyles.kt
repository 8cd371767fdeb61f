/*
 * Collects helpers for styled text and formatting: colouring or bolding the first occurrence of a
 * substring, a font span over a whole string, joining spanned strings, number formatting and text
 * matching.
 */
package app.ui

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.FontRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import java.text.DecimalFormat
import java.util.regex.Pattern

/**
 * Colorizing given SpannableString substring and return it.
 */
fun SpannableString.colorSubstring(sequence: String, @ColorInt color: Int ) =
    apply {
        // findAnyOf gives the first case-sensitive occurrence; later ones stay uncoloured and no
        // match leaves the string unchanged.
        val match = findAnyOf(listOf(sequence))
        if (match != null) {
            val index = match.first
            // end is the last matched index, so the span ends at end + 1: "Hello world" with
            // "world" gives index 6, end 10, span 6 to 11.
            val end = index + sequence.lastIndex
            if (end <= lastIndex) {
                val span = ForegroundColorSpan(color)
                setSpan(span, index, end + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            }
        }
    }

/**
 * Unlike contains, an empty other matches only an empty receiver: "abc".containsText("") is false.
 */
fun String.containsText(other: String) = (if (other.isEmpty()) this == other else contains(other))


fun TextView.setColoredResourceText(@StringRes stringResId: Int, @ColorRes colorResId: Int) {
    val substring = context.getString(stringResId)
    this.text = SpannableString(text).colorSubstring(substring,ContextCompat.getColor(context, colorResId))
}



// Define the pattern for the password
val passwordPattern: Pattern =
    Pattern.compile("^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[!\"#\$%&'()*+,_./:;<=>?@^`{}~|\\]\\[-])(?=\\S+\$).{8,}\$")

// Define the pattern allowing only letters and digits
private val noSpecialCharactersPattern: Pattern =
    Pattern.compile("^[a-zA-Z0-9]*\$")

fun List<SpannableString>.joinSpannables(separator: String): SpannableStringBuilder{
    // Appending to a SpannableStringBuilder carries each item's spans into the joined result.
    return joinTo(buffer = SpannableStringBuilder(),
        separator = separator)
}

/**
 * Whole values return an Int, others a one-decimal string in the default locale: 3.0f gives 3,
 * 2.46f gives "2.5".
 */
fun Float.formatWholeOrOneDecimal(): Any = if (this % 1 == 0f) toInt().toInt() else "%.1f".format(this)

/**
 * Drops trailing zeros: 3f gives "3", 1.234f gives "1.23".
 */
fun Float.formatUpToTwoDecimals() = DecimalFormat("#.##").format(this)

fun String.applyFont(context: Context, @FontRes fontId: Int): SpannableString {
    return SpannableString(this).apply {
        val typeface = ResourcesCompat.getFont(context, fontId)
        setSpan(TypefaceSpan(typeface), 0, length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
    }
}
fun  SpannableString.boldResourceText(context: Context, @StringRes wrappedStringResId:Int): SpannableString {
    val substring = context.getString(wrappedStringResId)
    // Same first-occurrence lookup as colorSubstring, but applies bold and edits the receiver in
    // place.
    val match = findAnyOf(listOf(substring))
    if (match != null) {
        val index = match.first
        val end = index + substring.lastIndex
        if (end <= lastIndex){
            setSpan(StyleSpan(Typeface.BOLD),index,end + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        }
    }
    return this
}
