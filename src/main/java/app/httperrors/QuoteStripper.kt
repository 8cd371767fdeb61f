/*
 * Strips one enclosing pair of double quotes, so "ab" becomes ab; null passes through unchanged.
 */
package app.httperrors

internal object QuoteStripper : (String?) -> String? {
  override fun invoke(value: String?): String? = when {
    value != null && value.startsWith('"') && value.endsWith('"') -> value.drop(1).dropLast(1)
    else -> value
  }
}
