package http.content

import http.ContentAttributes
import http.ContentType
import http.Headers
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.ByteWriteChannel

/**
 * A base type for outgoing content.
 *
 * Subtypes:
 *  - [NoBody] : Represent empty content.
 *  - [BytesBody] : Represent content body as a byte array.
 *  - [ReadChannelBody] : Represent content body as a [ByteReadChannel].
 *  - [WriteChannelBody] : Represent content body as a functor which writes to a [ByteWriteChannel].
 */
public sealed class OutgoingContent {
    /**
     * Desired 'Content-Type' header value for this content.
     */
    public open val contentType: ContentType? get() = null

    /**
     * Desired 'Content-Length' header value for this content.
     */
    public open val contentLength: Long? get() = null


    /**
     * Attributes of this content.
     */
    public open val properties: ContentAttributes
        get() = ContentAttributes.empty()

    /**
     * Headers of this content.
     */
    public open val headers: Headers?
        get() = null

    /**
     * [OutgoingContent] kind: no content.
     */
    public abstract class NoBody : OutgoingContent()

    /**
     * [OutgoingContent] kind: [ByteArray].
     */
    public abstract class BytesBody : OutgoingContent() {
        /**
         * Content bytes
         */
        public abstract fun bytes(): ByteArray
    }

    /**
     * [OutgoingContent] kind: [ByteReadChannel].
     */
    public abstract class ReadChannelBody : OutgoingContent() {
        /**
         * [ByteReadChannel] of the content.
         */
        public abstract fun getReadChannel(): ByteReadChannel
    }

    /**
     * [OutgoingContent] kind: suspend lambda to write to [ByteWriteChannel].
     */
    public abstract class WriteChannelBody : OutgoingContent() {
        /**
         * Suspend function to write content to [channel].
         */
        public abstract suspend fun writeTo(channel: ByteWriteChannel)
    }
}
