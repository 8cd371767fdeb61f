package app.serialization

import kotlinx.serialization.json.Json

/**
 * The JSON format of the REST responses: keys the app does not know are skipped.
 */
val json = Json {
    ignoreUnknownKeys = true
    explicitNulls = false
}
