/*
 * Extracts a response's error body as an option-like value, empty when the response carries none.
 */
package app.httperrors

import kind.Result2
import okhttp3.ResponseBody
import retrofit2.Response
import tuple.toOption

internal object ResponseErrorBodyMapper : (Response<*>) -> Result2<Any, ResponseBody> {
  override fun invoke(response: Response<*>): Result2<Any, ResponseBody> = response.errorBody().toOption()
}
