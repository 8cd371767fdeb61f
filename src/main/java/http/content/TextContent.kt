package http.content

import charsets.encodeToByteArray
import http.ContentType
import http.Headers
import http.charset
import java.nio.charset.Charset
import kotlin.text.Charsets

/**
 * Text content encoded with the charset of [contentType], or UTF-8 when it names none.
 *
 * @param text is a text content to send.
 * @param contentType is [ContentType] to specify in `Content-Type` header.
 * @param headers optional headers.
 */
public class TextContent(
    private val text: String,
    override val contentType: ContentType,
    override val headers: Headers? = null
) : OutgoingContent.BytesBody() {

    override val contentLength: Long?;

    private val bytes: ByteArray = run {

        // The charset comes from the Content-Type and defaults to UTF-8 when it names none.
        val charset: Charset = contentType.charset() ?: Charsets.UTF_8
        val effectiveCharset = if (charset == Charsets.UTF_8) {
            // UTF-8 goes through String.toByteArray, whose default is UTF-8. Other charsets use a
            // fresh encoder.
            text.toByteArray()
        } else {
            val newEncoder = charset.newEncoder()
            newEncoder.encodeToByteArray(text, 0, text.length)
        }

        effectiveCharset
    }

    /**
     * Initializers run in declaration order, so this must stay below bytes.
     */
    init {
        contentLength = bytes.size.toLong()
    }

    override fun bytes(): ByteArray = bytes

    /**
     * Only the first 30 characters of the text are shown.
     */
    override fun toString(): String =
        "TextContent[$contentType] \"${text.take(30)}\""
}
