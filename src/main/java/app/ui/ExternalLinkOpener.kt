package app.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

object ExternalLinkOpener {

    /**
     * Opens [url] in the browser; without an app for it, the failure is only logged.
     */
    fun open(context: Context, url: String) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            Log.e("ExternalLinkOpener", "No activity found for $url", e)
        }
    }
}
