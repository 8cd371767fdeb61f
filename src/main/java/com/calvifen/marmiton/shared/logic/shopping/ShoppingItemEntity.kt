/*
 * Holds one shopping list line: an id, an ingredient, an optional recipe, a checked flag, a
 * quantity, an optional unit and a category, with a kotlinx.serialization serializer spelled out
 * in full. The seven elements use indices 0 to 6 and bits 1, 2, 4, 8, 16, 32 and 64 of seen1.
 * deserialize collects them, and the deprecated constructor enforces the required ones and fills
 * defaults for the rest. write leaves out optional elements that hold their default unless the
 * encoder asks for defaults. Nested fields are handled by the serializers of IngredientEntity,
 * ShoppingRecipeEntity, UnitEntity and ShoppingCategoryEntity.
 */
package com.calvifen.marmiton.shared.logic.shopping

import com.calvifen.marmiton.shared.logic.ingredient.IngredientEntity
import com.calvifen.marmiton.shared.logic.ingredient.UnitEntity
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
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
class ShoppingItemEntity : java.io.Serializable {
    val id: String
    val ingredient: IngredientEntity
    val recipe: ShoppingRecipeEntity?
    val checked: Boolean
    val quantity: Float
    val unit: UnitEntity?
    val category: ShoppingCategoryEntity

    @Deprecated("Used only by the serialization process")
    constructor(
        seen1: Int,
        id: String?,
        ingredient: IngredientEntity?,
        recipe: ShoppingRecipeEntity?,
        checked: Boolean,
        quantity: Float,
        unit: UnitEntity?,
        category: ShoppingCategoryEntity?,
        serializationConstructorMarker: SerializationConstructorMarker?
    ) {
        // 75 = 1 + 2 + 8 + 64, the bits for id, ingredient, checked and category, which have no
        // default. For example, seen1 = 11 lacks category: 11 and 75 = 11, not 75, so a
        // MissingFieldException is thrown.
        if (75 != (seen1 and 75)) {
            throwMissingFieldException(seen1, 75, ShoppingItemEntitySerializer.descriptor)
        }
        this.id = id!!
        this.ingredient = ingredient!!
        // Optional elements that were not seen take their defaults: recipe null (bit 4), quantity
        // 0.0 (bit 16) and unit null (bit 32). These must stay equal to the defaults tested in
        // write, or an omitted value would read back as something else.
        if ((seen1 and 4) == 0) {
            this.recipe = null
        } else {
            this.recipe = recipe
        }
        // checked is required (bit 8), so the decoded value is always used.
        this.checked = checked
        if ((seen1 and 16) == 0) {
            this.quantity = 0.0F
        } else {
            this.quantity = quantity
        }
        if ((seen1 and 32) == 0) {
            this.unit = null
        } else {
            this.unit = unit
        }
        this.category = category!!
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ShoppingItemEntity) return false

        if (id != other.id) return false
        if (ingredient != other.ingredient) return false
        if (recipe != other.recipe) return false
        if (checked != other.checked) return false
        // Quantity uses compareTo, so NaN equals NaN and 0.0 differs from -0.0, which stays
        // consistent with quantity.hashCode below.
        if (quantity.compareTo(other.quantity) != 0) return false
        if (unit != other.unit) return false
        if (category != other.category) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + ingredient.hashCode()
        // Null recipe and unit contribute 0, so equal objects with nulls still hash alike.
        result = 31 * result + (recipe?.hashCode() ?: 0)
        result = 31 * result + checked.hashCode()
        result = 31 * result + quantity.hashCode()
        result = 31 * result + (unit?.hashCode() ?: 0)
        result = 31 * result + category.hashCode()
        return result
    }

    override fun toString(): String {
        return "ShoppingItemEntity(id=$id, ingredient=$ingredient, recipe=$recipe, checked=$checked, quantity=$quantity, unit=$unit, category=$category)"
    }

    companion object {
        fun serializer(): KSerializer<ShoppingItemEntity> {
            return ShoppingItemEntitySerializer
        }
        @JvmStatic
        fun write(
            `self`: ShoppingItemEntity,
            output: CompositeEncoder,
            serialDesc: SerialDescriptor
        ) {
            output.encodeStringElement(serialDesc, 0, `self`.id)
            output.encodeSerializableElement(serialDesc, 1, IngredientEntity.IngredientEntitySerializer, `self`.ingredient)
            // recipe is written only if it is non-null or shouldEncodeElementDefault asks for
            // defaults; a skipped recipe reads back as null through the constructor.
            if ((output.shouldEncodeElementDefault(serialDesc, 2)) || `self`.recipe != null) {
                output.encodeNullableSerializableElement(serialDesc, 2, ShoppingRecipeEntity.Serializer, `self`.recipe)
            }
            output.encodeBooleanElement(serialDesc, 3, `self`.checked)
            // A 0.0 quantity is skipped in the same way; -0.0 does not compare equal to 0.0, so it
            // is still written and is kept on reading.
            if ((output.shouldEncodeElementDefault(serialDesc, 4)) || `self`.quantity.compareTo(0.0F) != 0) {
                output.encodeFloatElement(serialDesc, 4, `self`.quantity)
            }
            if ((output.shouldEncodeElementDefault(serialDesc, 5)) || `self`.unit !== null) {
                output.encodeNullableSerializableElement(serialDesc, 5, UnitEntity.Serializer, `self`.unit)
            }
            // ingredient and category are always written because the constructor requires their
            // bits.
            output.encodeSerializableElement(serialDesc, 6, ShoppingCategoryEntity.ShoppingCategoryEntitySerializer, `self`.category)
        }
    }

    @Deprecated("Used only by the serialization process")
    object ShoppingItemEntitySerializer : GeneratedSerializer<ShoppingItemEntity> {
        override val descriptor: PluginGeneratedSerialDescriptor = PluginGeneratedSerialDescriptor("com.calvifen.marmiton.shared.logic.shopping.ShoppingItemEntity", this, 7)

        init {
            descriptor.addElement("id", false)
            descriptor.addElement("ingredient", false)
            // Passing true marks recipe, quantity and unit as optional, the same three elements
            // whose bits are left out of 75.
            descriptor.addElement("recipe", true)
            descriptor.addElement("checked", false)
            descriptor.addElement("quantity", true)
            descriptor.addElement("unit", true)
            descriptor.addElement("category", false)
        }

        /**
         * Array order must follow element indices 0 to 6. The nullable wrappers at indices 2 and 5
         * let an explicit null be encoded for recipe and unit.
         */
        override fun childSerializers(): Array<KSerializer<*>> {
            return arrayOf(
                String.serializer(),
                IngredientEntity.IngredientEntitySerializer,
                ShoppingRecipeEntity.Serializer.nullable,
                Boolean.serializer(),
                Float.serializer(),
                UnitEntity.Serializer.nullable,
                ShoppingCategoryEntity.ShoppingCategoryEntitySerializer,
            )
        }

        override fun deserialize(decoder: Decoder): ShoppingItemEntity {
            val serialDesc: SerialDescriptor = descriptor

            // Input class can efficiently and safely support both sequential and random access decoding
            var input: CompositeDecoder = decoder.beginStructure(serialDesc)

            var local0: String? = null
            var local1: IngredientEntity? = null
            var local2: ShoppingRecipeEntity? = null
            var local3: Boolean = false
            // The primitive locals start at false and 0.0 because they cannot be null; the
            // constructor uses local4 only if bit 16 is set.
            var local4: Float = 0.0F
            var local5: UnitEntity? = null
            var local6: ShoppingCategoryEntity? = null
            var seen1: Int = 0
            if (input.decodeSequentially()) {

                // Fast path: use sequential decoding
                local0 = input.decodeStringElement(serialDesc, 0)
                local1 = input.decodeSerializableElement(serialDesc, 1, IngredientEntity.IngredientEntitySerializer, null)
                local2 = input.decodeNullableSerializableElement(serialDesc, 2, ShoppingRecipeEntity.Serializer, null)
                local3 = input.decodeBooleanElement(serialDesc, 3)
                local4 = input.decodeFloatElement(serialDesc, 4)
                local5 = input.decodeNullableSerializableElement(serialDesc, 5, UnitEntity.Serializer, null)
                local6 = input.decodeSerializableElement(serialDesc, 6, ShoppingCategoryEntity.ShoppingCategoryEntitySerializer, null)
                // 127 sets all seven bits, since sequential decoding reads every element.
                seen1 = seen1 or 127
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
                            // The value already read for this index is passed as previousValue, so
                            // a repeated index hands the earlier object to the nested serializer
                            // instead of a fresh null.
                            local1 = input.decodeSerializableElement(serialDesc, 1, IngredientEntity.IngredientEntitySerializer, local1)
                            seen1 = seen1 or 2
                        }
                        2 -> {
                            local2 = input.decodeNullableSerializableElement(serialDesc, 2, ShoppingRecipeEntity.Serializer, local2)
                            seen1 = seen1 or 4
                        }
                        3 -> {
                            local3 = input.decodeBooleanElement(serialDesc, 3)
                            seen1 = seen1 or 8
                        }
                        4 -> {
                            local4 = input.decodeFloatElement(serialDesc, 4)
                            seen1 = seen1 or 16
                        }
                        5 -> {
                            local5 = input.decodeNullableSerializableElement(serialDesc, 5, UnitEntity.Serializer, local5)
                            seen1 = seen1 or 32
                        }
                        6 -> {
                            local6 = input.decodeSerializableElement(serialDesc, 6, ShoppingCategoryEntity.ShoppingCategoryEntitySerializer, local6)
                            seen1 = seen1 or 64
                        }
                        else -> throw UnknownFieldException(index)
                    }
                }
            }
            input.endStructure(serialDesc)
            // The marker argument is null. The constructor then checks seen1 against 75 and
            // applies the defaults for unseen optional elements.
            return ShoppingItemEntity(seen1, local0, local1, local2, local3, local4, local5, local6, null)
        }

        override fun serialize(encoder: Encoder, value: ShoppingItemEntity) {
            val serialDesc = descriptor

            // Encoder -> output
            var output = encoder.beginStructure(serialDesc)

            // Field encoding goes through the companion write, so serialize and write share one
            // field layout and one set of rules for skipping defaults.
            ShoppingItemEntity.write(value, output, serialDesc)
            output.endStructure(serialDesc)
        }
    }
}
