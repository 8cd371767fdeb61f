/*
 * Turns a possibly null parsed RequestError into an option-like Result2 for the error-mapping
 * chain.
 */
package app.httperrors

import com.welredor.android.common.model.RequestError
import kind.Result2
import tuple.toOption

internal object RequestErrorMapper : (RequestError?) -> Result2<Any, RequestError> {
  override fun invoke(error: RequestError?): Result2<Any, RequestError> = error.toOption()
}
