package storage

import java.io.File
import java.net.URLEncoder

/**
 * Key/value storage of the cache: one file per key in the given directory.
 */
class ConfigLoader(private val directory: File) {

    fun get(key: String): String? = file(key).takeIf { it.exists() }?.readText()

    fun store(key: String, data: String) {
        directory.mkdirs()
        file(key).writeText(data)
    }

    fun remove(key: String) {
        file(key).delete()
    }

    private fun file(key: String) = File(directory, URLEncoder.encode(key, "UTF-8"))
}
