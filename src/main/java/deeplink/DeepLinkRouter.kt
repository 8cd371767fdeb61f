package deeplink

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.calvifen.marmiton.androidApp.ui.navigation.NavigationActivity
import com.calvifen.marmiton.androidApp.ui.recipe.RecipeActivity

/**
 * The screens that a deep link (a link to the site, https://www.recipes.example/..., which the splash's intent
 * filter takes) opens: the navigation, on the linked tab, with the linked recipe above it, so that back leads home.
 */
object DeepLinkRouter {

    /** Null when there is no link or the app has no screen for it. */
    fun intentsFor(context: Context, uri: Uri?): List<Intent>? {
        val segments = uri?.pathSegments ?: return null
        return when (segments.firstOrNull()) {
            "recipes" -> segments.getOrNull(1)?.let { id ->
                listOf(NavigationActivity.createIntent(context), RecipeActivity.createIntentForId(context, id))
            }
            "search" -> listOf(NavigationActivity.createIntent(context, page = NavigationActivity.Page.SEARCH))
            "favorites" -> listOf(NavigationActivity.createIntent(context, page = NavigationActivity.Page.FAVORITES))
            else -> null
        }
    }
}
