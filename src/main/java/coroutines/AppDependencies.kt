package coroutines

import java.io.File
import storage.ConfigLoader

/**
 * What the data layer needs from the Application: the cache directory, set once at start.
 */
class AppDependencies {
    var cacheDir: File? = null
        private set

    fun init(cacheDir: File) {
        this.cacheDir = cacheDir
    }

    /**
     * The cache storage, or null before init (the cache then always misses).
     */
    fun cacheStorage(): ConfigLoader? = cacheDir?.let { ConfigLoader(File(it, "rest-cache")) }

    companion object {
        val instance = AppDependencies()
    }
}
