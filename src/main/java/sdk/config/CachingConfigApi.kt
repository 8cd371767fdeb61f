/*
 * Wraps a ConfigApi so each fetch for a workspace goes to the delegate, with the result passed to
 * the repository, and failures are sent to a recovery step that may answer from that repository.
 */
package sdk.config

import arrow.core.some
import arrow.core.toOption
import com.welredor.android.config.api.ConfigApi
import com.welredor.android.config.api.model.SdkConfiguration
import app.httperrors.Repository
import io.reactivex.Single

internal class CachingConfigApi(
    private val api: ConfigApi,
    private val repository: Repository<SdkConfiguration>
) : ConfigApi {
    /**
     * The workspace id is also the repository key, so a later failed fetch for the same id can
     * reuse the stored value.
     */
    override fun getConfiguration(workspaceId: String): Single<SdkConfiguration> = api.getConfiguration(workspaceId)
        .j { repository.put(workspaceId, it) }
        .onErrorResumeNext { e -> e.recoverWithCache(workspaceId) }

    // on network or server errors fall back to the stored configuration
    private fun Throwable.recoverWithCache(key: String): Single<SdkConfiguration> = some()
        .a { it.isRetryable() }
        .flatMap { repository.get(key).toOption() }
        .fold(
            { Single.error<SdkConfiguration>(this) },
            { Single.just(it) }
        )
}
