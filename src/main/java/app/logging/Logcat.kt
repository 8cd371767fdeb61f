package app.logging

import android.util.Log
import java.io.PrintWriter
import java.io.StringWriter

fun printLog(tag: String, level: Int, message: String) {
    printChunked(tag, level, message)
}

// Messages of 4000 characters or more are split into lines and then into 4000-character chunks.
private fun printChunked(tag: String, level: Int, message: String) {
    // Logcat truncates long entries, so only messages under 4000 characters are printed whole.
    if (message.length < 4000) {
        if (level == Log.ASSERT) {
            Log.wtf(tag, message)
        } else {
            Log.println(level, tag, message)
        }
        return
    }
    // A single 9000-character line prints as 4000, 4000 and 1000 characters. Empty lines produce
    // no chunk and are skipped.
    for (chunk in message.lineSequence().flatMap { line -> line.chunkedSequence(4000) }) {
        if (level == Log.ASSERT) {
            Log.wtf(tag, chunk)
            continue
        }
        Log.println(level, tag, chunk)
    }
}

/** Renders a Throwable as its printed stack trace. */
fun Throwable.stackTraceToString(): String =
    stackTracedException(this)

private fun stackTracedException(t: Throwable): String {
    // 256 is only the starting capacity; the buffer grows as needed.
    val sw = StringWriter(256)
    val pw = PrintWriter(sw, false)
    t.printStackTrace(pw)
    pw.flush()
    return sw.toString()
}
