package tracking

import android.net.Uri

/**
 * The page context that the audience SDK attaches to each event: set by the page session before
 * every event it sends.
 */
class TrackingContext {
    @Volatile var viewId: String? = null
        private set
    @Volatile var pageName: String? = null
        private set
    @Volatile var contentUri: Uri? = null
        private set
    @Volatile var referrerUri: Uri? = null
        private set

    fun setViewId(viewId: String?) { this.viewId = viewId }

    fun setPageName(pageName: String?) { this.pageName = pageName }

    fun setContentUri(contentUri: Uri?) { this.contentUri = contentUri }

    fun setReferrerUri(referrerUri: Uri?) { this.referrerUri = referrerUri }
}
