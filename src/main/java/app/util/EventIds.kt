package app.util

import java.security.MessageDigest

/** Event ids: SHA-1 of the event's key fields, in lower-case hex. */
object EventIds {
    fun hash(text: String): String =
        MessageDigest.getInstance("SHA-1").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
