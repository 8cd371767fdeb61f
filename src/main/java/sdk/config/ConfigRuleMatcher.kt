package sdk.config

import com.welredor.android.config.api.model.SdkConfiguration

internal fun isConfigApplicable(
    manufacturer: String,
    osVersion: String,
    appId: String,
    appVersion: String,
    sdkVersion: String,
    config: SdkConfiguration
): Boolean {
    // Amazon devices use the "amazon" OS blacklist and others use "android"; built-in defaults
    // apply when the configuration has no entry.
    val osMatchers = if (manufacturer == "Amazon") {
        config.osVersionBlacklist["amazon"] ?: listOf("3", "4", "4.5.1")
    } else {
        config.osVersionBlacklist["android"] ?: listOf("4.*", "3.*", "2.*", "1.*")
    }.map { it.toWildcardRegex() }

    val sdkMatchers = config.sdkVersionBlacklist.map { it.toWildcardRegex() }

    return when {

        // if the current version of the OS matches the black list the configuration doesn't apply
        osMatchers.any { matcher -> matcher.containsMatchIn(osVersion) } -> false

        // if the current version of the SDK matches the black list the configuration doesn't apply
        sdkMatchers.any { matcher -> matcher.containsMatchIn(sdkVersion) } -> false

        else -> {
            // Version rules come from every app key matching appId; an empty blacklist leaves the
            // configuration applicable.
            config.appVersionBlacklist.filter { (key, _) ->
                key.toWildcardRegex().containsMatchIn(appId)
            }.values
                .flatten()
                .none { versionRule -> versionRule.toWildcardRegex().containsMatchIn(appVersion) }
        }
    }
}

/**
 * Dots are escaped before "*" becomes ".*", or that dot would be escaped too. Patterns are
 * unanchored: "4.*" also matches "14.0".
 */
private fun String.toWildcardRegex(): Regex = this
    .replace(".", "\\.")
    .replace("*", ".*")
    .replace("?", ".")
    .toRegex()
