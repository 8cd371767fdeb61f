/*
 * Builds and runs the SDK. On construction it starts a background reactive loop that watches the
 * remote configuration. On the first configuration, and whenever the enabled verdict changes, the
 * loop either builds a Dependencies graph (database, Retrofit clients, repositories, engine
 * factory) and starts processing, or tears that graph down. Most collaborators are lazy and
 * reached through private getters, so the HTTP cache, Moshi, CDN Retrofit and config provider are
 * built once and shared. Public methods delegate to small API objects that share the identity
 * store, the lifecycle and forwarders that read the mutable dependencies field on every call.
 * Startup failures all go through reportStartupError.
 */
package welredor.core

import alias.AliasPublisher
import alias.ListenerRegistry
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.annotation.RestrictTo
import api.SdkApi
import api.configureClient
import tuple.None
import tuple.Option
import tuple.Some
import arrow.core.getOrElse
import arrow.core.toOption
import com.welredor.android.Alias
import com.welredor.android.EventProperties
import com.welredor.android.common.model.RequestError
import com.welredor.android.common.room.WelredorDb
import com.welredor.android.config.api.ConfigApi
import com.welredor.android.config.api.model.SdkConfiguration
import com.welredor.android.identity.AliasProvider
import com.welredor.android.metrics.SdkMetrics
import com.welredor.android.metrics.SdkState
import com.squareup.moshi.Moshi
import config.ConfigFetcher
import sdk.config.ConfigProvider
import config.isSdkEnabled
import engine.EngineFactory
import app.reporting.ErrorReporter
import io.reactivex.Completable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import lifecycle.AppLifecycleObserver
import lifecycle.SdkLifecycle
import logging.LoggerImpl
import metrics.ApiFunction
import app.metrics.Metric
import metrics.MetricInterceptor
import app.metrics.MetricTracker
import metrics.MetricUpdater
import app.network.HeaderInterceptor
import app.network.NetworkConnectivityProvider
import network.NetworkErrorHandler
import network.OverrideCacheInterceptor
import okhttp3.Cache
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import app.httperrors.Repository
import storage.RepositoryAdapterFactory
import app.httperrors.UserAgentProvider
import java.io.Closeable
import java.io.File

/**
 * Constructor values are used lazily: timeoutMillis goes to the network error handler, and
 * engineFactoryCreator is invoked with the shared Moshi only when dependencies are built.
 * debugEnabled, aliasProviders and the workspace id are handed on to each new Dependencies.
 */
class WelredorSdk(
    private val context: Context,
    private val workspaceId: String,
    private val apiKey: String,
    private val aliasProviders: List<AliasProvider>,
    private val baseUrl: String,
    private val cdnBaseUrl: String,
    private val engineFactoryCreator: (Moshi) -> EngineFactory,
    private val timeoutMillis: Long,
    private val debugEnabled: Boolean
) : SdkApi, Closeable {

    /**
     * Replaced wholesale through metricUpdater rather than mutated; getSdkMetrics returns
     * whichever snapshot was stored last.
     */
    private var sdkMetrics = SdkMetrics.a()

    private val listenerRegistry = ListenerRegistry()

    /**
     * Passes the current snapshot to func; a null result leaves the stored metrics unchanged, and
     * a non-null one replaces them.
     */
    private val metricUpdater = object : MetricUpdater {
        override fun updateMetrics(func: (SdkMetrics) -> SdkMetrics?) {
            func(getSdkMetrics())?.let { newValue -> sdkMetrics = newValue }
        }
    }

    /**
     * Holds the init subscription, the main reactive loop and the close task; the engine's onError
     * disposes it, which stops the loop for good, while close only clears it.
     */
    private val disposables = CompositeDisposable()

    /**
     * One UserAgentProvider is shared by the header interceptor of every HTTP client and by each
     * Dependencies instance.
     */
    private val storage: Lazy<UserAgentProvider> = lazy {
        UserAgentProvider()
    }

    /**
     * None until an enabled configuration arrives; set back to None when a later configuration
     * disables the SDK.
     */
    private var dependencies: Option<Dependencies> = None

    // Forwards to the tracker of the current dependencies, if there are any
    private val metricTracker: Lazy<MetricTracker> = lazy {
        // The lookup runs on every call rather than once, so calls made before dependencies exist
        // become no-ops and later calls follow whichever dependencies are current.
        val trackerProvider = { dependencies.map { it.metricTracker } }
        object : MetricTracker {
            override fun trackMetric(metric: Metric) {
                when (val tracker = trackerProvider()) {
                    is None -> Unit
                    is Some -> tracker.t.trackMetric(metric)
                }
            }

            /**
             * Without a tracker the function still runs and its value is returned; only the timing
             * metric is dropped.
             */
            override fun <T> trackTime(func: () -> T, create: (Long) -> Metric): T =
                when (val tracker = trackerProvider()) {
                    is None -> func()
                    is Some -> tracker.t.trackTime(func, create)
                }

            override fun flush() {
                when (val tracker = trackerProvider()) {
                    is None -> Unit
                    is Some -> tracker.t.flush()
                }
            }

            /**
             * As with trackTime, the wrapped call always executes; only the metric depends on
             * dependencies being present.
             */
            override fun <T> trackApiCall(name: ApiFunction, func: () -> T): T =
                when (val tracker = trackerProvider()) {
                    is None -> func()
                    is Some -> tracker.t.trackApiCall(name, func)
                }
        }
    }

    // Forwards to the error reporter of the current dependencies, if there are any
    private val errorLogger: Lazy<ErrorReporter> = lazy {
        object : ErrorReporter {
            override fun report(message: String, throwable: Throwable?) {
                // Reports made before dependencies exist, or after they are dropped, are silently
                // discarded.
                when (val reporter = dependencies.map { it.errorReporter }) {
                    is None -> Unit
                    is Some -> reporter.t.report(message, throwable)
                }
            }
        }
    }

    private val httpCache: Lazy<Cache> = lazy {
        // 1024 * 1024 bytes gives a 1 MiB HTTP cache under cacheDir/welredor.
        Cache(File(context.cacheDir, "welredor"), 1024L * 1024)
    }

    private val logger: Lazy<LoggerImpl> = lazy {
        // LoggerImpl is a single shared object; its level starts at WARN and setDebugLogging can
        // later raise it to INFO.
        LoggerImpl.also { it.setLogLevel(Log.WARN) }
    }

    private val moshi: Lazy<Moshi> = lazy {
        createMoshi()
    }

    /**
     * Built once and shared by the config provider and by every Dependencies instance.
     */
    private val cdnRetrofit: Lazy<Retrofit> = lazy {
        getRetrofitBuilder(EndpointType.CDN)
            .addConverterFactory(MoshiConverterFactory.create(getMoshi()))
            .build()
    }

    /**
     * Holds the connectivity provider; it is shared by the error handler and by Dependencies.
     */
    private val fileStore: Lazy<NetworkConnectivityProvider> = lazy {
        NetworkConnectivityProvider(context, getErrorLogger())
    }

    private val apiCallHandler: Lazy<NetworkErrorHandler> = lazy {
        // Error bodies are parsed as RequestError, and timeoutMillis bounds the calls made through
        // this handler.
        val errorAdapter = getMoshi().adapter(RequestError::class.java)
        NetworkErrorHandler(
            getNetworkConnectivityProvider(),
            errorAdapter,
            getLogger(),
            getErrorLogger(),
            timeoutMillis
        )
    }

    /**
     * Configuration is fetched through the CDN client and backed by a local cache, so the loop can
     * emit a configuration from the cache as well as from the network.
     */
    private val configProvider: Lazy<ConfigProvider> = lazy {
        val configCache = createConfigCache(context, getMoshi(), getErrorLogger())
        val configApi = getCdnRetrofit().create(ConfigApi::class.java)
        ConfigProvider(
            workspaceId,
            ConfigFetcher(configApi, configCache),
            getLogger(),
            getApiCallHandler()
        )
    }

    // Runs the dependencies while the lifecycle is started; the returned Closeable stops them again
    private val engine: SdkLifecycle = SdkLifecycle(getConfigProvider()) {
        // The state becomes Running before processing is subscribed; the returned Closeable sets
        // it back to Idle.
        metricUpdater.updateMetrics { it.copy(sdkState = SdkState.Running) }
        // getOrElse throws if no dependencies are stored, so this block relies on the loop storing
        // them before the engine starts. A processing error disposes every held subscription,
        // including the main loop, before it is reported.
        val subscription = dependencies.map { it.startProcessing() }
            .getOrElse { throw IllegalStateException("Dependencies is null") }
            .subscribeBy(onError = { throwable ->
                disposables.dispose()
                reportStartupError("Unhandled error when starting", throwable)
            })
        Closeable {
            metricUpdater.updateMetrics { it.copy(sdkState = SdkState.Idle) }
            subscription.dispose()
        }
    }

    /**
     * One store is shared by every API object below; the loop fills it with the current
     * dependencies or resets it with null.
     */
    private val identityStore: IdentityStore = IdentityStore()
    /**
     * Kotlin runs property initializers in declaration order, so these objects must stay below
     * engine and identityStore: getEngine() here reads the field at construction time.
     */
    private val legacyApi = object : LegacyApi {
        override val lifecycle = getEngine()
        override val identityStore = this@WelredorSdk.identityStore
        override val metricTracker = getMetricTrackerProvider()
    }
    private val scopeApi = object : ScopeApi {
        override val lifecycle = getEngine()
        override val identityStore = this@WelredorSdk.identityStore
        override val metricTracker = getMetricTrackerProvider()
    }
    /**
     * Reads scopeApi and legacyApi at construction, so it must stay declared after both.
     */
    private val pageTracker = object : PageTrackingApi {
        override val lifecycle = getEngine()
        override val identityStore = this@WelredorSdk.identityStore
        override val metricTracker = getMetricTrackerProvider()
        override val scopeApi = this@WelredorSdk.scopeApi
        override val configProvider = getConfigProvider()
        override val legacyApi = this@WelredorSdk.legacyApi
        override val logger = getLogger()
    }
    private val pageTrackingHost = object : FeaturesApi {
        override val lifecycle = getEngine()
        override val identityStore = this@WelredorSdk.identityStore
        override val metricTracker = getMetricTrackerProvider()
    }
    private val identityApi = object : IdentityApi {
        override val lifecycle = getEngine()
        override val identityStore = this@WelredorSdk.identityStore
        override val metricTracker = getMetricTrackerProvider()
        override val listenerRegistry = this@WelredorSdk.listenerRegistry
    }
    /**
     * The two cached fields are filled by the reaction and segment listeners started in the
     * reactive loop.
     */
    private val reactionsApi = object : UserStateApi {
        private val logger = getLogger()

        override var cachedSegments: List<Int>? = null

        override var cachedReactions: Map<String, List<Int>>? = null

        // Repositories are looked up through the dependencies on each access, so they stay valid
        // across dependency rebuilds.
        override val segmentsRepository = delegatingRepository("CurrentSegments") {
            this@WelredorSdk.dependencies.map { it.segmentsRepository }
        }

        override val reactionsRepository = delegatingRepository("CurrentReactions") {
            this@WelredorSdk.dependencies.map { it.reactionsRepository }
        }

        override fun dependencies() = this@WelredorSdk.dependencies
    }

    fun getScope() = scopeApi.scope()

    fun getSdkMetrics(): SdkMetrics = sdkMetrics

    fun getCurrentSegments(): List<Int> = reactionsApi.currentSegments()

    /**
     * Placed after all the property initializers it relies on. The loop is started on the io
     * scheduler, so the constructor returns without waiting for configuration.
     */
    init {
        getLogger().info { "Starting Welredor v1.5.10" }

        disposables.add(
            Completable.fromCallable {
                startReactiveLoop()
            }
                .subscribeOn(Schedulers.io())
                .subscribeBy(onError = {
                    reportStartupError("Error initialising welredor", it)
                })
        )
    }

    /**
     * Called for each enabled configuration. It creates fresh API and cached-API clients and a
     * fresh database, but reuses the shared CDN Retrofit, Moshi and config provider.
     */
    private fun createDependencies(configuration: SdkConfiguration): Dependencies {
        val db: WelredorDb = createDatabase(context, configuration.r())
        // When configuration.j() is true, db.d().k receives configuration.i() before the database
        // is handed on.
        if (configuration.j()) {
            db.d().k(configuration.i())
        }
        val repositoryAdapterFactory = RepositoryAdapterFactory(configuration.r(), context, getMoshi())
        val api = getRetrofitBuilder(EndpointType.API)
            .addConverterFactory(MoshiConverterFactory.create(getMoshi()))
            .build()
        val cachedApi = getRetrofitBuilder(EndpointType.CACHED_API)
            .addConverterFactory(MoshiConverterFactory.create(getMoshi()))
            .build()
        // Passed on unbuilt so Dependencies can add its own converters to a CDN-based builder.
        val cdnRetrofitBuilder = getRetrofitBuilder(EndpointType.CDN)

        return Dependencies(
            workspaceId,
            context,
            api,
            cachedApi,
            getCdnRetrofit(),
            cdnRetrofitBuilder,
            getMoshi(),
            getConfigProvider(),
            getUserAgentProvider(),
            getNetworkConnectivityProvider(),
            repositoryAdapterFactory,
            db,
            metricUpdater,
            aliasProviders,
            listenerRegistry,
            getLogger(),
            engineFactoryCreator(getMoshi()),
            getApiCallHandler(),
            debugEnabled,
            configuration.u(),
            configuration.q()
        )
    }

    /**
     * Each endpoint type's flags choose the interceptors and base URL. For example, CDN gets the
     * shared cache and the cache-override interceptor, has no metric interceptor, and uses
     * cdnBaseUrl. API has no cache, has the metric interceptor, and uses baseUrl.
     */
    private fun getRetrofitBuilder(type: EndpointType): Retrofit.Builder {
        // Falls back to an empty string so the header interceptor always receives a non-null
        // package name.
        val packageName = context.packageName ?: ""

        val clientBuilder = applyIf(
            applyIf(OkHttpClient.Builder(), type.cached) { it.cache(getCache()) },
            type.overrideCache
        ) { it.addInterceptor(OverrideCacheInterceptor) }
            .addInterceptor(HeaderInterceptor(getUserAgentProvider(), apiKey, packageName))

        // configureClient is applied last, after every interceptor has been added to the builder.
        val client = configureClient(
            applyIf(clientBuilder, type.trackMetrics) {
                it.addNetworkInterceptor(MetricInterceptor(getMetricTrackerProvider()))
            }
        ).build()

        val url = if (type.useApiBaseUrl) {
            baseUrl
        } else {
            cdnBaseUrl
        }

        return Retrofit.Builder()
            .client(client)
            .baseUrl(url)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
    }

    /**
     * Reactive loop takes the config and creates or drops the dependencies depending on whether the SDK is enabled
     */
    private fun startReactiveLoop() {
        // The check runs inside the init Completable, so a failure reaches that subscription's
        // onError and then reportStartupError.
        check(!disposables.isDisposed) {
            "Welredor has already been initialized"
        }
        // The catch handles errors thrown while the chain is assembled; errors emitted later go to
        // the subscribeBy onError below.
        try {
            disposables.add(
                Completable.mergeArray(
                    getConfigProvider().synchronise(),
                    getConfigProvider().configuration().map {
                        // Each configuration is paired with its enabled verdict. Because only the
                        // verdict is compared, enabled→enabled updates never rebuild dependencies.
                        // switchMapCompletable disposes the previous inner work when the verdict
                        // flips, which stops the engine start and the listeners of the old graph.
                        validateConfiguration(it) to it
                    }
                        // Only react when the enabled state changes
                        .distinctUntilChanged { old, new -> old.first == new.first }
                        .switchMapCompletable { (enabled, configuration) ->
                            if (enabled) {
                                val dependencies = createDependencies(configuration)
                                // Stored before getEngine().start() is subscribed, so the
                                // lifecycle's start block can find the dependencies.
                                this.dependencies = dependencies.toOption()
                                metricUpdater.updateMetrics { it.copy(sdkState = SdkState.Idle) }
                                // The context must be the Application itself; any other Context
                                // makes this cast throw, and the loop then ends in onError.
                                val appLifecycle = AppLifecycleObserver(
                                    context as Application,
                                    getEngine()
                                )

                                // All parts are subscribed together, so listener registration,
                                // lifecycle observation, engine start and the identity update run
                                // without a fixed order among themselves.
                                Completable.mergeArray(
                                    Completable.fromCallable {
                                        registerListeners(dependencies.aliasPublisher)
                                    },
                                    appLifecycle.observe(),
                                    getEngine().start(),
                                    listenReactionChanges(dependencies),
                                    listenSegmentChanges(dependencies),
                                    Completable.fromCallable {
                                        identityStore.update(dependencies)
                                    }
                                )
                            } else {
                                // don't initialise anything and manually cleanup in case it was active before
                                Completable.fromCallable {
                                    // Clears identity and listeners before dropping the
                                    // dependencies, so nothing keeps a reference to the old graph.
                                    identityStore.update(null)
                                    registerListeners(null)
                                    this.dependencies = None
                                }
                            }
                        }
                )
                    .j {
                        // The block given to j sets the state to Stopped with no error and clears
                        // identity and listeners, the same cleanup the disable branch performs.
                        metricUpdater.updateMetrics { it.copy(sdkState = SdkState.Stopped(null)) }
                        identityStore.update(null)
                        registerListeners(null)
                    }
                    .subscribeBy(onError = { throwable ->
                        reportStartupError("Unhandled error in main reactive loop", throwable)
                    })
            )
        } catch (e: Throwable) {
            // Goes through the same cleanup as runtime failures, so the metrics state ends as
            // Stopped with this exception.
            reportStartupError("Unhandled error starting main reactive loop", e)
        }
    }

    /**
     * The verdict depends on device manufacturer, OS release, package name, app version, SDK
     * version and the configuration; an unresolvable package gives an empty app version instead of
     * failing.
     */
    private fun validateConfiguration(configuration: SdkConfiguration): Boolean {
        val appVersion = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
        return isSdkEnabled(
            Build.MANUFACTURER,
            Build.VERSION.RELEASE,
            context.packageName,
            appVersion ?: "",
            "1.5.10",
            configuration
        )
    }

    /**
     * Every emitted value is cached in reactionsApi; an error is reported and then turned into
     * completion, so it ends only this listener and not the merged enabled-branch work.
     */
    private fun listenReactionChanges(dependencies: Dependencies): Completable =
        dependencies.triggersProvider.queryReactionsObservable(Option.empty())
            .doOnNext(reactionsApi::setReactions)
            .doOnError {
                getErrorLogger().report("Error listening for reaction changes", it)
            }
            .ignoreElements()
            .onErrorComplete()

    /**
     * Same pattern for segments: values are cached, and errors are reported then swallowed.
     */
    private fun listenSegmentChanges(dependencies: Dependencies): Completable =
        dependencies.triggersProvider.querySegmentsObservable()
            .doOnNext(reactionsApi::setSegments)
            .doOnError {
                getErrorLogger().report("Error listening for segment changes", it)
            }
            .ignoreElements()
            .onErrorComplete()

    /**
     * Passing null unregisters the publisher from the registry and from every alias provider; a
     * non-null publisher is registered with all of them.
     */
    private fun registerListeners(publisher: AliasPublisher?) {
        listenerRegistry.register(publisher)
        aliasProviders.forEach {
            it.register(publisher)
        }
    }

    /**
     * Listeners and identity are cleared before reporting, so the error reporter still sees the
     * dependencies that were active when the failure happened.
     */
    private fun reportStartupError(s: String, e: Throwable) {
        registerListeners(null)
        identityStore.update(null)
        getErrorLogger().report(s, e)

        metricUpdater.updateMetrics { current -> current.copy(sdkState = SdkState.Stopped(e)) }
    }

    /**
     * Served from the cache filled by listenReactionChanges.
     */
    override fun getCurrentReactions(): Map<String, List<Int>> = reactionsApi.currentReactions()

    /**
     * The work runs on the io scheduler after the call has been tracked. The engine is closed
     * first; clear() then disposes every held subscription, including the main loop, but leaves
     * the container usable.
     */
    override fun close() {
        getMetricTrackerProvider().trackApiCall(ApiFunction.CLOSE) {
            disposables.add(
                Completable.fromCallable {
                    getEngine().close()
                    disposables.clear()
                }
                    .subscribeOn(Schedulers.io())
                    .subscribeBy(onError = {
                        getLogger().error(it) { "Error closing welredor" }
                    })
            )
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
    override fun currentUserId(): String = reactionsApi.userId() ?: ""

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    override fun logger() = getLogger()

    fun setDebugLogging(enabled: Boolean) {
        // INFO when enabled, WARN otherwise, which is also the level the logger starts with.
        getLogger().setLogLevel(if (enabled) {
            Log.INFO
        } else {
            Log.WARN
        })
    }

    fun identify(identity: String) {
        identityApi.identify(identity)
    }

    fun alias(aliases: List<Alias>) {
        identityApi.alias(aliases)
    }

    @Deprecated("Deprecated")
    fun handleUri(uri: Uri?) {
        legacyApi.handleUri(uri)
    }

    @Deprecated("Deprecated")
    fun handleIdentity(identity: String?) {
        legacyApi.handleIdentity(identity)
    }

    @Deprecated("Deprecated")
    fun handleSegmentUri(uri: Uri?) {
        legacyApi.handleSegmentUri(uri)
    }

    /**
     * Delegates to the page tracker, which reaches the current dependencies through the shared
     * store and config provider.
     */
    fun track(
        properties: EventProperties?,
        section: String?,
        location: Uri?,
        referrer: Uri?
    ) =
        pageTracker.track(properties, section, location, referrer)

    /**
     * Goes through the forwarding tracker, so the call still runs when no dependencies exist.
     */
    override fun <T> trackApiCall(name: ApiFunction, func: () -> T): T =
        getMetricTrackerProvider().trackApiCall(name, func)

    fun getFeatures() = pageTrackingHost.features()

    /**
     * Lets the builder chain in getRetrofitBuilder stay a single expression; when the condition is
     * false the builder is returned unchanged.
     */
    private fun applyIf(
        builder: OkHttpClient.Builder,
        condition: Boolean,
        function: (OkHttpClient.Builder) -> OkHttpClient.Builder
    ): OkHttpClient.Builder = if (condition) function(builder) else builder

    // Looks the repository up on every access, so it follows the current dependencies
    private fun <T> delegatingRepository(
        name: String,
        provider: () -> Option<Repository<T>>
    ): Repository<T> =
        object : Repository<T> {
            override fun getRaw(): String? =
                when (val repository = provider()) {
                    is None -> null
                    is Some -> repository.t.getRaw()
                }

            // Reads return null when no dependencies exist, but a write throws
            // IllegalStateException naming the repository.
            override fun store(value: T) {
                when (val repository = provider()) {
                    is None -> throw IllegalStateException("$name not initialised - cannot write")
                    is Some -> repository.t.store(value)
                }
            }

            override fun get(): T? =
                when (val repository = provider()) {
                    is None -> null
                    is Some -> repository.t.get()
                }
        }

    /**
     * Each getter forces its lazy value on first use, so the order of first calls decides the
     * order of construction.
     */
    private fun getCache(): Cache = httpCache.value
    private fun getCdnRetrofit(): Retrofit = cdnRetrofit.value
    private fun getConfigProvider(): ConfigProvider = configProvider.value
    private fun getErrorLogger(): ErrorReporter = errorLogger.value
    private fun getLogger(): LoggerImpl = logger.value
    private fun getMetricTrackerProvider(): MetricTracker = metricTracker.value
    private fun getMoshi(): Moshi = moshi.value
    private fun getApiCallHandler(): NetworkErrorHandler = apiCallHandler.value
    private fun getUserAgentProvider(): UserAgentProvider = storage.value

    private fun getNetworkConnectivityProvider(): NetworkConnectivityProvider = fileStore.value

    /**
     * Returns the field directly, so it is only non-null once the engine initializer above has
     * run.
     */
    fun getEngine(): SdkLifecycle = engine

    companion object

    /**
     * The four flags, in order, select the API base URL instead of the CDN one, the shared HTTP
     * cache, the cache-override interceptor and the metric interceptor.
     */
    private enum class EndpointType(
        val useApiBaseUrl: Boolean,
        val cached: Boolean,
        val overrideCache: Boolean,
        val trackMetrics: Boolean
    ) {
        CDN(false, true, true, false),
        API(true, false, false, true),
        CACHED_API(true, true, false, true);
    }
}
