/*
 * Holds a shopping category as an id and a title, together with its own kotlinx.serialization
 * serializer. Writing goes from ShoppingCategoryEntitySerializer.serialize to the companion write
 * method, which emits id at index 0 and title at index 1. Reading decodes those indices into
 * locals and records each one seen as a bit in a mask. It then passes the mask and the values to
 * the deprecated constructor, which rejects the input if either field is absent.
 */
package com.calvifen.marmiton.shared.logic.shopping

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.SerializationConstructorMarker
import kotlinx.serialization.internal.throwMissingFieldException

@Serializable
class ShoppingCategoryEntity : java.io.Serializable {
    val id: String
    val title: String

    @Deprecated("Used only by the serialization process")
    constructor(seen1: Int, id: String?, title: String?, serializationConstructorMarker: SerializationConstructorMarker?) {
        // seen1 has bit 1 for id and bit 2 for title, and both are required, so the mask must
        // contain 3; for example seen1 = 1 (title missing) gives 1 and 3 = 1, which throws
        // MissingFieldException. The !! below is reached only after this check passes.
        if (3 != (seen1 and 3)) {
            throwMissingFieldException(seen1, 3, ShoppingCategoryEntitySerializer.descriptor)
        }
        this.id = id!!
        this.title = title!!
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ShoppingCategoryEntity) return false

        if (id != other.id) return false
        if (title != other.title) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + title.hashCode()
        return result
    }

    override fun toString(): String {
        return "ShoppingCategoryEntity(id=$id, title=$title)"
    }

    companion object {
        /**
         * Returns the single serializer object, so callers can pass
         * ShoppingCategoryEntity.serializer() to a format's encode and decode functions.
         */
        fun serializer(): KSerializer<ShoppingCategoryEntity> {
            return ShoppingCategoryEntitySerializer
        }
        /**
         * Indices 0 and 1 must match the addElement order in the serializer's init block; swapping
         * them would write id under the title name.
         */
        @JvmStatic
        fun write(
            `self`: ShoppingCategoryEntity,
            output: CompositeEncoder,
            serialDesc: SerialDescriptor
        ) {
            output.encodeStringElement(serialDesc, 0, `self`.id)
            output.encodeStringElement(serialDesc, 1, `self`.title)
        }
    }

    @Deprecated("Used only by the serialization process")
    object ShoppingCategoryEntitySerializer : GeneratedSerializer<ShoppingCategoryEntity> {
        /**
         * The descriptor uses the fully qualified class name as the serial name and declares 2
         * elements, which init adds as required (false).
         */
        override val descriptor: PluginGeneratedSerialDescriptor = PluginGeneratedSerialDescriptor("com.calvifen.marmiton.shared.logic.shopping.ShoppingCategoryEntity", this, 2)

        init {
            descriptor.addElement("id", false)
            descriptor.addElement("title", false)
        }

        override fun childSerializers(): Array<KSerializer<*>> {
            return arrayOf(
                String.serializer(),
                String.serializer(),
            )
        }

        override fun deserialize(decoder: Decoder): ShoppingCategoryEntity {
            val serialDesc: SerialDescriptor = descriptor

            // Input class can efficiently and safely support both sequential and random access decoding
            var input: CompositeDecoder = decoder.beginStructure(serialDesc)

            var local0: String? = null
            var local1: String? = null
            var seen1: Int = 0
            // When the format promises every element in declared order, both fields are read
            // directly and both bits are set at once (1 or 2 = 3).
            if (input.decodeSequentially()) {

                // Fast path: use sequential decoding
                local0 = input.decodeStringElement(serialDesc, 0)
                local1 = input.decodeStringElement(serialDesc, 1)
                seen1 = seen1 or 3
            } else {

                // Slow path: use loop to decode element by element
                var index: Int
                var readAll = true
                loop@ while (readAll) {
                    // Elements may arrive in any order or be missing. Each index sets its bit,
                    // DECODE_DONE ends the loop, and any index other than 0 or 1 throws
                    // UnknownFieldException.
                    index = input.decodeElementIndex(serialDesc)
                    when (index) {
                        CompositeDecoder.DECODE_DONE -> {
                            readAll = false
                        }
                        0 -> {
                            local0 = input.decodeStringElement(serialDesc, 0)
                            seen1 = seen1 or 1
                        }
                        1 -> {
                            local1 = input.decodeStringElement(serialDesc, 1)
                            seen1 = seen1 or 2
                        }
                        else -> throw UnknownFieldException(index)
                    }
                }
            }
            // The structure is closed before the object is built; missing fields are detected only
            // afterwards, in the constructor.
            input.endStructure(serialDesc)
            return ShoppingCategoryEntity(seen1, local0, local1, null)
        }

        override fun serialize(encoder: Encoder, value: ShoppingCategoryEntity) {
            val serialDesc = descriptor

            // Encoder -> output
            var output = encoder.beginStructure(serialDesc)

            // write does the field encoding between beginStructure and endStructure, so both
            // serialize and any caller of write share one field layout.
            ShoppingCategoryEntity.write(value, output, serialDesc)
            output.endStructure(serialDesc)
        }
    }
}
