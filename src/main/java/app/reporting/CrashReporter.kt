/*
 * Stores reported errors as rows in the local error store, tagged with user id, device and app
 * details and a title read from the running script. Each report call zips the first user id,
 * configuration and script value, then checks the row count against a time cutoff before
 * inserting.
 */
package app.reporting

import app.entities.ErrorRecord
import app.errors.ErrorDao
import app.httperrors.UserAgentProvider
import app.identity.UserIdProvider
import app.logging.LogSink
import arrow.core.getOrElse
import arrow.core.toOption
import engine.ScriptSource
import io.reactivex.rxkotlin.Singles
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import ph.e_2
import retrofit2.HttpException
import sdk.config.ConfigProvider

class CrashReporter(
        private val configProvider: ConfigProvider,
        private val scriptProvider: ScriptSource,
        private val dao: ErrorDao,
        private val userIdProvider: UserIdProvider,
        private val userAgentProvider: UserAgentProvider,
        private val manufacturer: String,
        private val osVersion: String,
        private val appId: String,
        private val appVersion: String,
        private val logger: LogSink,
        private val currentTimeFunc: () -> Long
) : ErrorReporter {

    companion object {
        private val stackTraceRegex = Regex("/\\*\\! (.*) \\*/.*", RegexOption.DOT_MATCHES_ALL)
    }

    /**
     * Because report is synchronized, this flag can only be found set by a nested report call made
     * on the same thread during setup.
     */
    private val inProgress = AtomicBoolean(false)

    /**
     * Prints the trace, including any causes, into an in-memory buffer and decodes it as UTF-8.
     */
    private fun stackTraceOf(throwable: Throwable): String = ByteArrayOutputStream().also {
        throwable.printStackTrace(PrintStream(it))
    }.toString("UTF-8")

    @Synchronized
    override fun report(message: String, e: Throwable?) {
        if (e is HttpException)
            return

        // Reporting again while a report is being started means the reporting itself failed
        if (inProgress.get()) {
            logger.error(IllegalStateException("Loop detected")) { "Cycle detected when reporting error" }
            return
        }


        try {
            inProgress.set(true)


            // If this stream completes empty or fails, firstOrError makes the whole zip fail and
            // nothing is stored.
            val userIdObservable = userIdProvider.userIdObservable().firstOrError()

            val configObservable = configProvider
                    .configuration
                    .firstOrError()

            // A failing source, a script without that header, or no match all give an empty title,
            // and titles are cut to 100 characters.
            val scriptTitleObservable = scriptProvider
                    .script
                    .firstOrError()
                    .map { script ->
                        stackTraceRegex
                                .matchEntire(script)
                                .toOption()
                                .map { matchResult -> matchResult.groupValues[1].take(100) }
                                .getOrElse { "" }
                    }
                    .onErrorReturn {
                        ""
                    }

            Singles
                    .zip(
                            userIdObservable,
                            configObservable,
                            scriptTitleObservable
                    )
                    .flatMapCompletable { (userId, config, scriptTitle) ->
                        // Only a limited number of errors is stored within the configured period
                        val rotationTime = Date(currentTimeFunc() - config.f() * 1000L)
                        // With now at 1 000 000 ms and config.f() returning 60, the cutoff is 940
                        // 000 ms. In the lambda, insert is called only when the count since the
                        // cutoff is below config.e(). deleteBefore is called either way and is the
                        // lambda's result, since the if has no else.
                        dao.countSince(rotationTime).u().j { numberSince ->
                            if (numberSince < config.e())
                                // message is capped at 10240 characters, and stackTrace is null
                                // when no throwable was given.
                                dao.insert(
                                        ErrorRecord(
                                                occurredAt = Date(currentTimeFunc()),
                                                isExpected = false,
                                                userId = userId,
                                                deviceInformation = "$manufacturer ($osVersion)",
                                                appInformation = "$appId ($appVersion)",
                                                stackTrace = e?.let { stackTraceOf(it) },
                                                message = message.take(10240),
                                                scriptTitle = scriptTitle,
                                                sdkVersion = "Android SDK v1.5.10 (35)",
                                                userAgent = userAgentProvider.getUserAgent()
                                        )
                                )
                            dao.deleteBefore(rotationTime)
                        }.ignoreElement()
                    }.apply {
                        // This completable goes to e_2.d with a lambda that logs a failure as
                        // "Could not report error" and an empty one.
                        e_2.d(this, { logger.error(it) { "Could not report error" } }, {})
                    }
        } catch (throwable: Throwable) {
            // Catches exceptions thrown while this call builds the chain, and finally then clears
            // inProgress for later reports.
            logger.error(throwable) { "Unhandled exception starting reporting error" }
        } finally {
            inProgress.set(false)
        }
    }

}
