/*
 * Declares the writing half of the codec, the counterpart of Decoder. Primitives, enums, inline
 * values and null markers are written directly, while composite values go through a
 * CompositeEncoder opened with beginStructure or beginCollection. EncoderDefaults holds shared
 * bodies that implementations can delegate to, such as writing a value through its
 * SerializationStrategy.
 */
package codec

import codec.descriptor.SerialDescriptor
import codec.module.SerializersModule
import codec.strategy.SerializationStrategy

interface Encoder {
    object EncoderDefaults {
        fun <T> encodeSerializableDefault(encoder: Encoder, serializer: SerializationStrategy<in T>, value: T) {
            serializer.serialize(encoder, value)
        }

        fun <T> encodeNullableValue(encoder: Encoder, serializer: SerializationStrategy<in T>, value: T) {
            // A serializer whose descriptor is nullable receives null itself. Otherwise null is
            // written with encodeNull, and a present value is written as encodeNotNullMark
            // followed by the value, so the two cases stay distinct in the output.
            if (serializer.descriptor.isNullable) encoder.encodeSerializableValue(serializer, value) else
                if (value == null) encoder.encodeNull()
                else {
                    encoder.encodeNotNullMark()
                    encoder.encodeSerializableValue(serializer, value)
                }
        }

        fun beginElementDefault(encoder: Encoder, descriptor: SerialDescriptor, index: Int): CompositeEncoder =
            encoder.beginStructure(descriptor)

        fun endStructureDefault(encoder: Encoder) {}
    }

    val serializersModule: SerializersModule

    fun beginStructure(descriptor: SerialDescriptor): CompositeEncoder

    fun beginCollection(descriptor: SerialDescriptor, collectionSize: Int): CompositeEncoder

    fun encodeBoolean(value: Boolean)
    fun encodeByte(value: Byte)
    fun encodeShort(value: Short)
    fun encodeInt(value: Int)
    fun encodeLong(value: Long)
    fun encodeFloat(value: Float)
    fun encodeDouble(value: Double)
    fun encodeChar(value: Char)
    fun encodeString(value: String)

    fun encodeEnum(descriptor: SerialDescriptor, index: Int)

    fun encodeInline(descriptor: SerialDescriptor): Encoder

    fun encodeNull()

    fun encodeNotNullMark()

    fun <T> encodeSerializableValue(serializer: SerializationStrategy<in T>, value: T)
}
