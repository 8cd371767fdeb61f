/*
 * Builds the property map sent with an event. Each entry is either kept as is, replaced by a field
 * taken from geo/ISP or Watson lookup data, or recursed into when it is a property set or a list
 * of them. fetchProperties sets up the two lookups through enrichFromSource, which reads a
 * per-source timeout from the first emitted configuration. PropertyEntryEnricher then maps each
 * entry, and collectEnrichments folds the resulting pairs into one mutable map. Each lookup is
 * cached, so all entries and nested levels that use a source share one request.
 */
package app.events

import com.welredor.android.EventProperties
import com.welredor.android.config.api.model.SdkConfiguration
import com.welredor.android.event.api.model.ClientInfo
import com.welredor.android.event.api.model.GeoIspInformation
import com.welredor.android.event.api.model.WatsonInformation
import sdk.config.ConfigProvider
import tuple.d_2
import tuple.e_2
import tuple.f_2
import tuple.h_2
import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.Observable
import io.reactivex.Single
import logging.Logger
import app.network.NetworkErrorLogger
import vg.o_2
import java.util.concurrent.TimeUnit

/**
 * Holds no state between calls; every lookup Maybe is created inside fetchProperties and passed
 * down explicitly.
 */
class EventEnricher(
    private val geoInformationProvider: GeoIspSource,
    private val watsonInformationProvider: WatsonInformationSource,
    private val configProvider: ConfigProvider,
    private val networkErrorHandler: NetworkErrorLogger,
    private val logger: Logger
) : EventPropertiesApi {

    @Suppress("UNCHECKED_CAST")
    override fun fetchProperties(
        properties: e_2<EventProperties>,
        context: ClientInfo
    ): Single<MutableMap<String, Any>> {

        // The result of properties.a with the non-empty predicate is handled as either h_2 or d_2.
        // A d_2 result yields an empty map, which still gets the client entry below.
        val listOfEntries = properties.a { it.isNotEmpty() }
        val processedProps = when (listOfEntries) {
            is h_2 -> {

                val geoIsp = enrichFromSource(
                    sourceName = "GeoIsp",
                    source = geoInformationProvider::getGeoIsp,
                    getTimant = SdkConfiguration::k
                )

                // The Watson lookup is built only when context.e() is non-null, and that value is
                // passed to the fetch. Otherwise Maybe.empty() makes every Watson-backed entry
                // drop out of the map.
                val watson = context.e()?.let {
                    enrichFromSource(
                        sourceName = "Watson",
                        source = { watsonInformationProvider.fetchWatsonInformation(it) },
                        getTimant = SdkConfiguration::D
                    )
                } ?: Maybe.empty()

                collectEnrichments(listOfEntries.g(), geoIsp, watson)
            }
            is d_2 -> Single.just(mutableMapOf())
        }

        // The client entry is put after enrichment, so it replaces any property that was also
        // keyed "client".
        return processedProps
            .subscribeOn(qh.a_2.c())
            .map { mutableMap ->
                mutableMap.apply { put("client", context) }
            }
    }

    private fun collectEnrichments(
        eventProperties: EventProperties,
        geoIspInformation: Maybe<GeoIspInformation>,
        watsonInformation: Maybe<WatsonInformation>
    ): Single<MutableMap<String, Any>> {
        // flatMapMaybe runs entries concurrently, so pairs reach the map in completion order
        // rather than input order. An entry whose Maybe is empty adds no key.
        return Observable.fromIterable(eventProperties.toMutableMap().entries)
            .flatMapMaybe(
                PropertyEntryEnricher(
                    geoIspInformation,
                    watsonInformation
                )
            )
            .collectInto(mutableMapOf(), ::accept)
    }

    /**
     * getTimant picks a value in seconds from the configuration. With 5, a lookup still pending
     * after five seconds fails with a timeout, and onErrorComplete turns that failure into no
     * value. Maybe.defer delays reading the configuration until the first subscription, and cache
     * replays that single outcome to every later subscriber.
     */
    private fun <T> enrichFromSource(
        sourceName: String,
        source: () -> Single<T>,
        getTimant: SdkConfiguration.() -> Int
    ): Maybe<T> {
        return Maybe.defer {
            configProvider
                .observeConfiguration()
                .firstOrError()
                .map { it.getTimant() }
                .flatMapMaybe { timeout ->
                    // A negative timeout turns this source off
                    if (timeout < 0) {
                        Maybe.empty()
                    } else {
                        // Single.defer keeps source from being called until subscription, so a
                        // negative timeout never starts a request.
                        Single.defer(source)
                            .compose(networkErrorHandler.logError {
                                "Unable to enrich from source $sourceName"
                            })
                            .timeout(timeout.toLong(), TimeUnit.SECONDS)
                            .toMaybe()
                    }
                }
        // A failing source yields no value; the result is shared by all properties using it
        }.onErrorComplete().cache()
    }

    /**
     * Inner class, so it can call collectEnrichments and mapField with the same two cached
     * lookups.
     */
    private inner class PropertyEntryEnricher(
        private val geoIspInformation: Maybe<GeoIspInformation>,
        private val watsonInformation: Maybe<WatsonInformation>
    ) : o_2<Map.Entry<String, Any>, Maybe<Pair<String, Any>>> {

        @Suppress("UNCHECKED_CAST")
        override fun apply(it: Map.Entry<String, Any>): Maybe<Pair<String, Any>> {
            val key = it.key
            val value = it.value

            // Equality branches are checked before the type checks. As a result, a value equal to
            // one of the EventProperties results listed here is treated as a lookup field, not
            // recursed into.
            return when (value) {

                EventProperties.r() -> mapField(key, geoIspInformation) { c() }
                EventProperties.p() -> mapField(key, geoIspInformation) { a() }
                EventProperties.q() -> mapField(key, geoIspInformation) { b() }

                EventProperties.h() -> mapField(key, watsonInformation) { a() }
                EventProperties.k() -> mapField(key, watsonInformation) { c() }
                EventProperties.m() -> mapField(key, watsonInformation) { d() }
                EventProperties.n() -> mapField(key, watsonInformation) { f() }

                EventProperties.i() -> mapField(key, watsonInformation) { b()?.a()?.a() }
                EventProperties.j() -> mapField(key, watsonInformation) { e()?.a() }

                // Elements whose a() is null are dropped from the list instead of emptying the
                // whole field.
                EventProperties.o() -> mapField(key, watsonInformation) {
                    f()?.mapNotNull { it.a() }
                }

                EventProperties.l() -> mapField(key, watsonInformation) {
                    c()?.mapNotNull { it.b() }
                }

                is EventProperties ->
                    collectEnrichments(value, geoIspInformation, watsonInformation)
                        .map { nested -> key to nested }
                        .toMaybe()

                is List<*> -> {
                    // Only the first element decides the branch. For example, [props, 3, props]
                    // becomes a list of two enriched maps and the 3 is dropped. A list starting
                    // with any other element is kept unchanged.
                    if (value.firstOrNull() is EventProperties) {
                        value.filterIsInstance<EventProperties>().let { nestedProps ->
                            if (value.size != nestedProps.size) {
                                logger.verbose { "EventEnricher: Event properties list contains other types" }
                            }
                            // concatMapEager subscribes to all nested sets at once but emits in
                            // list order, so the output list lines up with nestedProps.
                            Observable.fromIterable(nestedProps)
                                .concatMapEager { nested -> NestedPropertiesEnricher().apply(nested).toObservable() }
                                .toList()
                                .map { key to it }
                                .toMaybe()
                        }
                    } else {
                        Maybe.just(key to value)
                    }
                }
                else -> Maybe.just(key to value)
            }
        }

        private inner class NestedPropertiesEnricher() :
            o_2<EventProperties, Single<MutableMap<String, Any>>> {

            override fun apply(it: EventProperties): Single<MutableMap<String, Any>> {
                return collectEnrichments(it, geoIspInformation, watsonInformation)
            }
        }
    }

    /**
     * An empty source emits nothing, so the key is left out of the map.
     */
    private fun <T> mapField(
        key: String,
        source: Maybe<T>,
        function: T.() -> Any?
    ): Maybe<Pair<String, Any>> {
        return source.flatMap(ValueToPairMapper(function, key))
    }

    private class ValueToPairMapper<T>(
        private val function: T.() -> Any?,
        private val key: String
    ) : o_2<T, MaybeSource<Pair<String, Any>>> {

        override fun apply(it: T): MaybeSource<Pair<String, Any>> {
            // A d_2 result from f_2.c drops the key, while an h_2 result pairs the key with
            // option.g().
            return when (val option = f_2.c(it.function())) {
                is d_2 -> Maybe.empty<Pair<String, Any>>()
                is h_2 -> Maybe.just(key to option.g())
            }
        }
    }

    /**
     * Collector for collectInto; plain assignment means a repeated key keeps the last value
     * written.
     */
    private fun accept(
        mutableMap: MutableMap<String, Any>,
        pair: Pair<String, Any>
    ) {
        val (key, value) = pair
        mutableMap[key] = value
    }
}
