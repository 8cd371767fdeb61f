/*
 * Copies the top-level entries of a response's config object into a read-only map, and returns
 * null when the response or its config object is empty.
 */
package app.remote

import org.json.JSONObject
import java.util.HashMap

object ConfigParser {

    fun parseConfig(jsonResponse: JSONObject): Map<String, Any>? {
        if (jsonResponse.length() == 0) {
            return null
        }
        // getJSONObject throws JSONException if config is absent or is not an object.
        val configJson = jsonResponse.getJSONObject("config")
        if (configJson.length() < 1) {
            return null
        }
        val keys = configJson.keys()
        val rv = HashMap<String, Any>()
        var key: String
        while (keys.hasNext()) {
            key = keys.next()
            rv[key] = configJson[key]
        }
        return rv.toMap()
    }
}
