/*
 * Holds a search filter as an id, a title and a list of values, each value being its own id and
 * title pair. Both classes are marked for kotlinx.serialization and java.io.Serializable. Both
 * compare, hash and print by all of their properties, so instances with equal content behave as
 * the same key in sets and maps.
 */
package com.calvifen.marmiton.shared.logic.search

import kotlinx.serialization.Serializable

/**
 * The kotlinx-serialization plugin writes the serializers of these classes.
 */
@Serializable
class SearchRecipeFilterEntity(
    val id: String,
    val title: String,
    val values: List<FilterValueEntity>
) : java.io.Serializable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SearchRecipeFilterEntity) return false

        if (id != other.id) return false
        if (title != other.title) return false
        // The List comparison is order-sensitive and compares each FilterValueEntity through its
        // own equals below, so the same values in another order make two filters unequal.
        if (values != other.values) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + values.hashCode()
        return result
    }

    override fun toString(): String {
        return "SearchRecipeFilterEntity(id=$id, title=$title, values=$values)"
    }


    @Serializable
    class FilterValueEntity(
        val id: String,
        val title: String
    ) : java.io.Serializable {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is FilterValueEntity) return false

            if (id != other.id) return false
            if (title != other.title) return false

            return true
        }

        /**
         * Hash combines id and title with the 31 multiplier, so two values equal by equals always
         * give the same hash.
         */
        override fun hashCode(): Int {
            var result = id.hashCode()
            result = 31 * result + title.hashCode()
            return result
        }

        override fun toString(): String {
            return "FilterValueEntity(id=$id, title=$title)"
        }

    }
}
