/*
 * Declares one call that turns optional existing event properties and client info into an
 * asynchronous map of property values.
 */
package app.events

import com.welredor.android.EventProperties
import com.welredor.android.event.api.model.ClientInfo
import io.reactivex.Single
import tuple.Option

interface EventPropertiesApi {
    fun fetchProperties(existingProperties: Option<EventProperties>, clientInfo: ClientInfo): Single<Map<String, Any?>>
}
