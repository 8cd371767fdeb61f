/*
 * Wraps a byte array as outgoing body content, reporting its size as the content length.
 */
package http.content

import http.ContentType
import http.Headers

class ByteArrayContent(
    private val bytes: ByteArray,
    override val contentType: ContentType? = null,
    override val headers: Headers? = null
) : OutgoingContent.BytesBody() {
    override val contentLength: Long
        get() = bytes.size.toLong()

    override fun bytes(): ByteArray = bytes
}
