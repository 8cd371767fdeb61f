package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import io.didomi.sdk.Log

/**
 * Gets [Intent] extras by keys with a certain prefix
 *
 * @param key The prefix used
 *
 * @return A [Map] of the extras map by key without the prefix
 */
fun Intent.getPrefixedExtras(key: String): Map<String, String?>? {
    // Returns null when the intent has no extras. Non-String values under matching keys map to
    // null. Example: key "user" turns extra "user_id" into entry "id".
    return extras?.keySet()
            ?.filter { it.startsWith("${key}_") }
            ?.associate { it.substringAfter("${key}_") to extras?.get(it) as? String }
}

/**
 * Writes each entry as "<key>_<name>", the form getPrefixedExtras reads back.
 */
fun Intent.putPrefixedExtras(key: String, map: Map<String, String>): Intent {
    map.forEach { (name, value) ->
        putExtra("${key}_$name", value)
    }
    return this
}

fun Intent.addNewTaskFlags(): Intent {
    return addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
            or Intent.FLAG_ACTIVITY_CLEAR_TASK
            or Intent.FLAG_ACTIVITY_NEW_TASK
            or Intent.FLAG_ACTIVITY_SINGLE_TOP)

}

internal fun openAppSettings(context: Context) {
    try {
        val intent = Intent().apply {
            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            // The "package" URI with this app's package name opens this app's own details screen.
            data = Uri.fromParts("package", context.packageName, null)
        }
        context.startActivity(intent)
    } catch (e: Exception) {
        Log.w("Can't open notification app settings : ${e.message}")
    }
}
