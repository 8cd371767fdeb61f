package app.httperrors

import com.welredor.android.common.model.RequestError
import com.squareup.moshi.JsonAdapter
import okio.buffer
import okio.source
import retrofit2.HttpException
import tuple.ApiResult
import tuple.getOrElse
import tuple.toOption

/**
 * An HttpException with a parseable error body becomes a WelredorException; a missing body, a
 * parse failure or a null result keeps the original throwable.
 */
internal fun Throwable.mapToWelredorException(
  errorAdapter: JsonAdapter<RequestError>
): Throwable = when (this) {
  is HttpException -> response()
    .toOption()
    .flatMap(ResponseErrorBodyMapper)
    .flatMap {
      ApiResult {
        errorAdapter.fromJson(it.byteStream().source().buffer())
      }
        .toOption()
    }
    .flatMap(RequestErrorMapper)
    .map { WelredorException(this.code(), it) }
    .getOrElse { this }
  else -> this
}
