/*
 * Keeps the stored alias for a tag in step with an optional identity, running the database work on
 * the IO scheduler. A present identity and its tag are cut to 2048 characters. The stored
 * summaries are then searched, and an unpublished entity is inserted when no match exists, the
 * properties are updated when they differ, or nothing happens when they are equal. An absent
 * identity deletes the alias by tag. Failures go to the error reporter, and successes go to the
 * debug log.
 */
package app.identity

import app.alias.AliasEntity
import app.logging.LogSink
import app.reporting.ErrorReporter
import app.rx.RxSchedulers
import app.rx.subscribeBy
import cache.alias.AliasDao
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import tuple.None
import tuple.Option
import tuple.Some
import tuple.toOption

internal class IdentityAliasStorage(
    private val aliasDao: AliasDao,
    private val errorReporter: ErrorReporter,
    private val logger: LogSink
) : IdentityAssociator {

    override fun associateIdentity(identity: Option<String>, tag: String, properties: Map<String, Any>) {
        when (identity) {
            is Some -> {
                // For example, a 3000-character identity is stored as its first 2048 characters.
                persistIdentity(identity.value.take(MAX_ALIAS_LENGTH), tag.take(MAX_ALIAS_LENGTH), properties)
            }
            is None -> {
                deleteIdentity(tag)
            }
        }

    }

    private fun deleteIdentity(tag: String): Disposable {
        return deleteAlias(tag)
            .subscribeOn(RxSchedulers.io())
            .subscribeBy(
                onError = { errorReporter.report("Unable to delete identity for $tag", it) },
                onComplete = { logger.debug { "Deleted identity for $tag" } }
            )
    }

    private fun deleteAlias(tag: String) =
        Completable.fromCallable { aliasDao.deleteByTag(tag) }
            .subscribeOn(RxSchedulers.io())

    private fun persistIdentity(name: String, tag: String, properties: Map<String, Any>): Disposable {
        return aliasDao.getAliasSummaries()
            .onErrorReturnItem(listOf())
            .flatMapCompletable { aliases ->
                val alias = aliases.firstOrNull { it.tag == tag }.toOption()

                // Only the first summary with this tag is checked, and it counts as a match only
                // if its name is also equal. If the name differs, a new alias is created even
                // though the tag already exists.
                alias.find { it.name == name }
                    .fold({
                        createAlias(name, tag, properties)
                            .ignoreElement()
                    }, {
                        // Maps are compared by content, so equal properties produce no write at
                        // all.
                        if (it.properties == properties)
                            Completable.complete()
                        else
                            updateAlias(tag, properties)
                                .ignoreElement()
                    })
            }
            .subscribeOn(RxSchedulers.io())
            .subscribeBy(
                onError = { errorReporter.report("Unable to persist identity for $tag: $name - $properties", it) },
                onComplete = { logger.debug { "Persisted identity for $tag: $name - $properties" } }
            )
    }

    private fun createAlias(name: String, tag: String, properties: Map<String, Any>) = Single.fromCallable {
        aliasDao.insert(
            AliasEntity(
                tag,
                name,
                properties,
                "UNPUBLISHED",
                properties.isNotEmpty()
            )
        )
    }

    private fun updateAlias(tag: String, properties: Map<String, Any>) =
        Single.fromCallable { aliasDao.updateProperties(tag, properties) }

    private companion object {
        const val MAX_ALIAS_LENGTH = 2048
    }
}
