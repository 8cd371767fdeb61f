package util

import android.content.Context

/** The host app's bundle id. */
object BundleUtils {
    fun getBundleId(context: Context): String = context.packageName
}
