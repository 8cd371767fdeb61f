package deeplink

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.calvifen.marmiton.androidApp.ui.navigation.NavigationActivity

/**
 * The screens that a deep link (a link to the site, https://www.recipes.example/..., which the splash's intent
 * filter takes) opens: the navigation, on the linked tab.
 */
object DeepLinkRouter {

    /** Null when there is no link or the app has no screen for it. */
    fun intentsFor(context: Context, uri: Uri?): List<Intent>? {
        val segments = uri?.pathSegments ?: return null
        return when (segments.firstOrNull()) {
            "search" -> listOf(NavigationActivity.createIntent(context, page = NavigationActivity.Page.SEARCH))
            "favorites" -> listOf(NavigationActivity.createIntent(context, page = NavigationActivity.Page.FAVORITES))
            else -> null
        }
    }
}
