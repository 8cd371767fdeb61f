package app.text.format

import com.calvifen.marmiton.shared.core.rest.exception.KnownRestException

/**
 * Returns true if this throwable is a token-related error
 * (token not found, invalid, or expired).
 */
fun Throwable.isTokenError(): Boolean = when ((this as? KnownRestException)?.errorCode) {
  // A throwable that is not a KnownRestException gives a null code and so returns false. Both word
  // orders of each code are accepted.
  KnownRestException.KnownErrorCode.TOKEN_NOT_FOUND,
  KnownRestException.KnownErrorCode.INVALID_TOKEN,
  KnownRestException.KnownErrorCode.TOKEN_INVALID,
  KnownRestException.KnownErrorCode.EXPIRED_TOKEN,
  KnownRestException.KnownErrorCode.TOKEN_EXPIRED -> true

  else -> false
}
