/*
 * Declares the reading half of the codec. A format implements the primitive, enum, inline and null
 * reads, and a DeserializationStrategy builds values by calling them on the decoder it is handed.
 */
package codec

import codec.descriptor.SerialDescriptor
import codec.strategy.DeserializationStrategy

interface Decoder {
    object DecoderDefaults {
        /**
         * Adds no step of its own: the strategy does all of the reading through the decoder it is
         * given.
         */
        fun <T> decodeSerializableDefault(decoder: Decoder, deserializer: DeserializationStrategy<out T>): T {
            return deserializer.deserialize(decoder)
        }
    }

    fun beginStructure(descriptor: SerialDescriptor): CompositeDecoder

    fun decodeBoolean(): Boolean
    fun decodeByte(): Byte
    fun decodeShort(): Short
    fun decodeInt(): Int
    fun decodeLong(): Long
    fun decodeFloat(): Float
    fun decodeDouble(): Double
    fun decodeChar(): Char
    fun decodeString(): String

    fun decodeEnum(enumDescriptor: SerialDescriptor): Int

    fun decodeInline(descriptor: SerialDescriptor): Decoder

    fun decodeNotNullMark(): Boolean

    fun decodeNull(): Nothing?

    fun <T> decodeSerializableValue(deserializer: DeserializationStrategy<out T>): T
}
