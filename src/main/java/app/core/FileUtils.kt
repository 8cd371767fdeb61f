/*
 * Adds a readBytes extension on File, declared alongside an explicit import of
 * kotlin.io.readBytes.
 */
package app.core

import java.io.File
import kotlin.io.readBytes

fun File.readBytes(): ByteArray = this.readBytes()
