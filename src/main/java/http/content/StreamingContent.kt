/*
 * Outgoing content whose body is produced by a suspend lambda that writes to the given channel
 * when writeTo is called.
 */
package http.content

import http.ContentType
import http.Headers
import io.ktor.utils.io.ByteWriteChannel

class StreamingContent(
    private val body: suspend (ByteWriteChannel) -> Unit,
    override val contentType: ContentType?,
    override val headers: Headers? = null,
    override val contentLength: Long? = null
) : OutgoingContent.WriteChannelBody() {
    override suspend fun writeTo(channel: ByteWriteChannel) {
        body(channel)
    }
}
