/*
 * Function object that returns the first element of a string-integer pair.
 */
package app.httperrors

internal object KeyExtractor : (Pair<String, Int>) -> String {
  override fun invoke(pair: Pair<String, Int>): String = pair.first
}
