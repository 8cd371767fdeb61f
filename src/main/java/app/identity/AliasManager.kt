/*
 * Sends alias lists to the identify API and keeps the stored user id matched to the id the API
 * returns. Both public paths read aliases from the DAO and go through identifyAliases. That method
 * adds tracker identities whose tags are missing and numbers the entries in order. It also turns
 * API failures into a result value instead of an error.
 */
package app.identity

import app.alias.AliasInfo
import cache.alias.AliasDao
import com.welredor.android.common.model.RequestError
import com.welredor.android.identify.api.IdentifyApi
import com.welredor.android.identify.api.model.AliasIdentity
import com.welredor.android.identify.api.model.IdentifyBody
import com.welredor.android.identity.AnalyticsTracker
import com.squareup.moshi.JsonAdapter
import tuple.a_2
import tuple.b
import tuple.c
import httperrors.logFlow
import httperrors.mapToPermutiveException
import httperrors.printDeveloperMessageOnError
import httperrors.printDeveloperMessageOnSuccess
import io.reactivex.Completable
import io.reactivex.Single
import app.logging.LogSink
import app.network.NetworkErrorLogger

internal class AliasManager(
    private val identifyApi: IdentifyApi,
    private val aliasProviders: List<AnalyticsTracker>,
    private val userIdStorage: UserIdUpdater,
    private val errorAdapter: JsonAdapter<RequestError>,
    private val dao: AliasDao,
    private val networkErrorHandler: NetworkErrorLogger,
    private val logger: LogSink
) {

    /**
     * Common shape for stored aliases and tracker identities, so both lists can be joined and
     * numbered together.
     */
    private data class AliasEntry(val tag: String, val identity: String)

    /**
     * Runs as long as the DAO stream lasts and discards each result. With initial [A] and stored
     * emissions [A] then [A, B], the stream becomes [A], [A], [A, B], then [A], [A, B], and only
     * [A, B] is published.
     */
    fun publishAliases(initial: List<AliasInfo>): Completable =
        dao.aliases()
            // Only react to stored aliases that differ from the initial ones
            .startWith(initial)
            .distinctUntilChanged()
            .skip(1)
            .filter { it.isNotEmpty() }
            .logFlow(logger, "Attempting to publish aliases")
            .toObservable()
            .flatMapSingle {
                // The user id is read at each emission, so an id updated by an earlier publish is
                // used for the next one.
                identifyAliases(userIdStorage.getUserId(), it).compose(networkErrorHandler.retryTransformer())
            }
            .ignoreElements()

    /**
     * Takes only the first stored list. An empty list skips the network call, and a stream that
     * fails or ends without items yields an empty list.
     */
    fun loadAliases(): Single<List<AliasInfo>> = dao.aliases()
        .flatMapSingle { aliases ->
            if (aliases.isEmpty()) {
                Single.just(emptyList<AliasInfo>())
            } else {
                identifyAliases(userIdStorage.getUserId(), aliases)
                    .map { it.a { aliases }.b { emptyList() } }
            }
        }
        .first(emptyList())
        .onErrorReturn { emptyList() }

    private fun identifyAliases(userId: String, aliases: List<AliasInfo>): Single<a_2<Throwable, String>> =
        identifyApi.identify(IdentifyBody(userId, aliases.toAliasIdentities()))
            .compose(networkErrorHandler.logError { "Cannot identify aliases (userId: $userId, aliases: $aliases" })
            .printDeveloperMessageOnError(logger, "setting identity")
            .printDeveloperMessageOnSuccess(logger) { "Identified user with aliases: ${aliases.joinToString(", ") { it.tag }}" }
            .map<a_2<Throwable, String>> { a_2.b(it.userId) }
            .onErrorReturn { e -> a_2.a(e.mapToPermutiveException(errorAdapter)) }
            .doOnSuccess { result ->
                when (result) {
                    is a_2.c_2 -> {
                        logger.debug { "Identified alias: ${result.d()}" }
                        // The returned id replaces the stored one before the second logging step
                        // runs.
                        userIdStorage.updateUserId(result.d())
                    }
                }
            }
            .doOnSuccess { result ->
                when (result) {
                    is a_2.c_2 -> logger.debug { "Alias published: ${result.d()}" }
                    is a_2.b_2 -> logger.internalDebug(result.d()) { "Error publishing alias" }
                }
            }

    private fun List<AliasInfo>.toAliasIdentities(): List<AliasIdentity> {
        // Stored aliases come first and tracker entries after, so indices follow that order: two
        // aliases plus one tracker give indices 0, 1 and 2.
        val (aliases, providerAliases) = map { AliasEntry(it.tag, it.identity) } to unidentifiedProviderEntries()
        return aliases.plus(providerAliases)
            .mapIndexed { idx, aliasEntry -> AliasIdentity(aliasEntry.identity, aliasEntry.tag, idx) }
    }

    // Entries of providers whose tag is not already among the aliases and that have an identity
    private fun List<AliasInfo>.unidentifiedProviderEntries(): List<AliasEntry> = aliasProviders.asSequence()
        .filterNot { provider -> any { it.tag == provider.tag } }
        .mapNotNull { provider ->
            provider.identity.c().c { identity -> AliasEntry(provider.tag, identity) }.e()
        }
        .toList()
}
