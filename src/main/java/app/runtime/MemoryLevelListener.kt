/*
 * Receives memory trim levels and can be closed to release resources.
 */
package app.runtime

import java.io.Closeable

interface MemoryLevelListener : Closeable {
    fun onTrimMemory(level: Int)
}
