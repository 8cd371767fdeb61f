/*
 * Wraps an underlying cause and puts a context label into its localized message.
 */
package engine

class EngineExecutionException(private val context: String, cause: Throwable) : Throwable(cause) {
  override fun getLocalizedMessage(): String = "Engine Execution error - context: $context"
}
