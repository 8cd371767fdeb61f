/*
 * Abstracts loading information for a URL as a single asynchronous result.
 */
package app.events

import com.welredor.android.event.api.model.WatsonInformation
import io.reactivex.Single

internal interface WatsonInformationSource {
    fun fetchWatsonInformation(url: String): Single<WatsonInformation>
}
