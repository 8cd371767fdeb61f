/*
 * Throwable carrying the HTTP status and the parsed RequestError, both shown in its localized
 * message.
 */
package app.httperrors

import com.welredor.android.common.model.RequestError

internal class WelredorException(
  private val code: Int,
  private val error: RequestError
) : Throwable() {
  override val localizedMessage: String? get() = "Welredor error - code: $code, error: $error"
}
