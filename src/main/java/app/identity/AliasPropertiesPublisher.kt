/*
 * Publishes the properties of aliases marked stale to the identify API. publishAliases reads stale
 * aliases from the DAO, skips empty lists, logs the attempt, and sends each alias through a shared
 * transformer. The transformer wraps each API result in Either and stores the alias again with its
 * stale flag cleared after each success. IO failures are dropped silently and other failures are
 * reported, and neither ends the stream.
 */
package app.identity

import app.alias.AliasEntity
import app.httperrors.log
import app.httperrors.mapToWelredorException
import app.logging.LogSink
import app.reporting.ErrorReporter
import arrow.core.Either
import cache.alias.AliasDao
import com.welredor.android.common.model.RequestError
import com.welredor.android.identify.api.IdentifyApi
import com.welredor.android.identify.api.model.SetPropertiesBody
import com.welredor.android.identify.api.model.SetPropertiesResponse
import com.squareup.moshi.JsonAdapter
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import java.io.IOException

internal class AliasPropertiesPublisher(
    private val api: IdentifyApi,
    private val errorAdapter: JsonAdapter<RequestError>,
    private val dao: AliasDao,
    private val errorReporter: ErrorReporter,
    private val logger: LogSink
) {

    /**
     * Each alias becomes one Either emission, Left for a failure and Right for the response.
     */
    private val publishTransformer =
        FlowableTransformer<AliasEntity, Either<Throwable, SetPropertiesResponse>> { it ->
            it.flatMap { alias ->
                api.setProperties(alias.welredorId, SetPropertiesBody(alias.properties))
                    .map<Either<Throwable, SetPropertiesResponse>> { Either.right(it) }
                    .onErrorReturn {
                        // Returning a Left instead of an error signal means one failed alias does
                        // not end the flatMap for the aliases after it.
                        Either.left(it.mapToWelredorException(errorAdapter))
                    }
                    .doOnSuccess { result ->
                        when (result) {
                            is Either.Left -> when (val error = result.value) {
                                is IOException -> {
                                    // Ignore
                                }
                                else -> errorReporter.report("Unable to publish alias properties: $alias", error)
                            }
                            is Either.Right -> {
                                val body = result.value
                                // Re-inserting with staleProperties set to false records in
                                // storage that this alias's properties were published.
                                dao.insert(alias.copy(staleProperties = false))
                                logger.debug { "Alias properties published: $body" }
                            }
                        }
                    }
                    .toFlowable()
            }
        }

    /**
     * All emitted elements are ignored, so the Completable completes only when the DAO's
     * stale-alias stream completes.
     */
    fun publishAliases(): Completable {
        return dao.stalePropertyAliases()
            .filter { it.isNotEmpty() }
            .log(logger, "Attempting to publish alias properties")
            .flatMap { Flowable.fromIterable(it).compose(publishTransformer) }
            .ignoreElements()
    }
}
