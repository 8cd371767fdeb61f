/*
 * Fetches information for a URL through the api, passing true as the second argument, and
 * subscribes on the IO scheduler so the request runs off the caller's thread.
 */
package app.events

import com.welredor.android.event.api.WatsonApi
import com.welredor.android.event.api.model.WatsonInformation
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

internal class WatsonInformationFetcher(
        private val api: WatsonApi
) : WatsonInformationSource {

    override fun fetchWatsonInformation(url: String): Single<WatsonInformation> {
        return api.getWatsonInformation(url, true)
                .subscribeOn(Schedulers.io())
    }
}
