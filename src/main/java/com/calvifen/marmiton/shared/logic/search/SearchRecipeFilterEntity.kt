package com.calvifen.marmiton.shared.logic.search

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.ListSerializer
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
class SearchRecipeFilterEntity : java.io.Serializable {
    val id: String
    val title: String
    val values: List<FilterValueEntity>

    constructor(id: String, title: String, values: List<FilterValueEntity>) {
        this.id = id
        this.title = title
        this.values = values
    }

    @Deprecated("Used only by the serialization process")
    constructor(seen1: Int, id: String?, title: String?, values: List<FilterValueEntity>?, serializationConstructorMarker: SerializationConstructorMarker?) {
        // Bits 1, 2 and 4 mark id, title and values as decoded, so 7 means all three are present.
        // For example, seen1 = 3 (values absent) throws a missing-field error that names the
        // missing element.
        if (7 != (seen1 and 7)) {
            throwMissingFieldException(seen1, 7, SearchRecipeFilterEntitySerializer.descriptor)
        }
        // These non-null assertions hold only because the mask check above passed and each bit is
        // set only after its element was decoded.
        this.id = id!!
        this.title = title!!
        this.values = values!!
    }

    /**
     * Equality is by value over all three fields, and values compares as a list, so the same
     * entries in another order are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SearchRecipeFilterEntity) return false

        if (id != other.id) return false
        if (title != other.title) return false
        if (values != other.values) return false

        return true
    }

    /**
     * Combines the same fields as equals, so equal instances hash alike.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + values.hashCode()
        return result
    }

    override fun toString(): String {
        return "SearchRecipeFilterEntity(id=$id, title=$title, values=$values)"
    }

    companion object {
        @JvmStatic
        private val `$childSerializers` = arrayOfNulls<KSerializer<*>>(3)

        init {
            `$childSerializers`[2] = ListSerializer(FilterValueEntity.FilterValueEntitySerializer)
        }

        fun serializer(): KSerializer<SearchRecipeFilterEntity> {
            return SearchRecipeFilterEntitySerializer
        }
        /**
         * The element indexes 0, 1 and 2 must match the order in which the descriptor adds id,
         * title and values, or the decoder reads fields into the wrong slots.
         */
        @JvmStatic
        fun write(
            `self`: SearchRecipeFilterEntity,
            output: CompositeEncoder,
            serialDesc: SerialDescriptor
        ) {
            output.encodeStringElement(serialDesc, 0, `self`.id)
            output.encodeStringElement(serialDesc, 1, `self`.title)
            `output`.encodeSerializableElement(serialDesc, 2, `$childSerializers`[2] as KSerializer<List<FilterValueEntity>>, `self`.values)
        }
    }

    @Serializable
    class FilterValueEntity : java.io.Serializable {
        val id: String
        val title: String

        constructor(id: String, title: String) {
            this.id = id
            this.title = title
        }

        @Deprecated("Used only by the serialization process")
        constructor(seen1: Int, id: String?, title: String?, serializationConstructorMarker: SerializationConstructorMarker?) {
            // Bit 1 is id and bit 2 is title, so 3 requires both. A title-only payload has seen1 =
            // 2 and throws.
            if (3 != (seen1 and 3)) {
                throwMissingFieldException(seen1, 3, FilterValueEntitySerializer.descriptor)
            }
            this.id = id!!
            this.title = title!!
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is FilterValueEntity) return false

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
            return "FilterValueEntity(id=$id, title=$title)"
        }

        companion object {
            fun serializer(): KSerializer<FilterValueEntity> {
                return FilterValueEntitySerializer
            }
            @JvmStatic
            fun write(
                `self`: FilterValueEntity,
                output: CompositeEncoder,
                serialDesc: SerialDescriptor
            ) {
                output.encodeStringElement(serialDesc, 0, `self`.id)
                output.encodeStringElement(serialDesc, 1, `self`.title)
            }
        }

        @Deprecated("Used only by the serialization process")
        object FilterValueEntitySerializer : GeneratedSerializer<FilterValueEntity> {
            override val descriptor: PluginGeneratedSerialDescriptor = PluginGeneratedSerialDescriptor("com.calvifen.marmiton.shared.logic.search.SearchRecipeFilterEntity.FilterValueEntity", this, 2)

            init {
                // The false flag makes each element required, which matches the mask check in the
                // serialization constructor.
                descriptor.addElement("id", false)
                descriptor.addElement("title", false)
            }

            override fun childSerializers(): Array<KSerializer<*>> {
                return arrayOf(
                    String.serializer(),
                    String.serializer(),
                )
            }

            override fun deserialize(decoder: Decoder): FilterValueEntity {
                val serialDesc: SerialDescriptor = descriptor

                // Input class can efficiently and safely support both sequential and random access decoding
                var input: CompositeDecoder = decoder.beginStructure(serialDesc)

                var local0: String? = null
                var local1: String? = null
                var seen1: Int = 0
                if (input.decodeSequentially()) {

                    // Fast path: use sequential decoding
                    local0 = input.decodeStringElement(serialDesc, 0)
                    local1 = input.decodeStringElement(serialDesc, 1)
                    // Sequential decoding yields every element in order, so both bits are set at
                    // once.
                    seen1 = seen1 or 3
                } else {

                    // Slow path: use loop to decode element by element
                    var index: Int
                    var readAll = true
                    // Elements may arrive in any order. A repeated index overwrites the earlier
                    // value, and an index outside 0..1 throws UnknownFieldException.
                    loop@ while (readAll) {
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
                input.endStructure(serialDesc)
                // Absent elements are not rejected here. The constructor's mask check reports
                // them.
                return FilterValueEntity(seen1, local0, local1, null)
            }

            override fun serialize(encoder: Encoder, value: FilterValueEntity) {
                val serialDesc = descriptor

                // Encoder -> output
                var output = encoder.beginStructure(serialDesc)

                FilterValueEntity.write(value, output, serialDesc)
                output.endStructure(serialDesc)
            }
        }
    }

    @Deprecated("Used only by the serialization process")
    object SearchRecipeFilterEntitySerializer : GeneratedSerializer<SearchRecipeFilterEntity> {
        override val descriptor: PluginGeneratedSerialDescriptor = PluginGeneratedSerialDescriptor("com.calvifen.marmiton.shared.logic.search.SearchRecipeFilterEntity", this, 3)

        init {
            descriptor.addElement("id", false)
            descriptor.addElement("title", false)
            // All three elements are required (false), matching mask 7.
            descriptor.addElement("values", false)
        }

        override fun childSerializers(): Array<KSerializer<*>> {
            return arrayOf(
                String.serializer(),
                String.serializer(),
                `$childSerializers`[2]!!,
            )
        }

        override fun deserialize(decoder: Decoder): SearchRecipeFilterEntity {
            val serialDesc: SerialDescriptor = descriptor

            // Input class can efficiently and safely support both sequential and random access decoding
            var input: CompositeDecoder = decoder.beginStructure(serialDesc)

            var local0: String? = null
            var local1: String? = null
            var local2: List<FilterValueEntity>? = null
            var seen1: Int = 0
            if (input.decodeSequentially()) {

                // Fast path: use sequential decoding
                local0 = input.decodeStringElement(serialDesc, 0)
                local1 = input.decodeStringElement(serialDesc, 1)
                local2 = input.decodeSerializableElement(serialDesc, 2, `$childSerializers`[2] as KSerializer<List<FilterValueEntity>>, null)
                // 7 = 1 | 2 | 4, so all three elements are marked as seen.
                seen1 = seen1 or 7
            } else {

                // Slow path: use loop to decode element by element
                var index: Int
                var readAll = true
                loop@ while (readAll) {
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
                        2 -> {
                            // The previously decoded list is passed as the old value, so a
                            // repeated values element can be merged by decoders that support it
                            // instead of discarded.
                            local2 = input.decodeSerializableElement(serialDesc, 2, `$childSerializers`[2] as KSerializer<List<FilterValueEntity>>, local2)
                            seen1 = seen1 or 4
                        }
                        else -> throw UnknownFieldException(index)
                    }
                }
            }
            input.endStructure(serialDesc)
            // Missing elements leave nulls in the locals, and the constructor turns their absence
            // into a missing-field error.
            return SearchRecipeFilterEntity(seen1, local0, local1, local2, null)
        }

        override fun serialize(encoder: Encoder, value: SearchRecipeFilterEntity) {
            val serialDesc = descriptor

            // Encoder -> output
            var output = encoder.beginStructure(serialDesc)

            SearchRecipeFilterEntity.write(value, output, serialDesc)
            output.endStructure(serialDesc)
        }
    }
}
