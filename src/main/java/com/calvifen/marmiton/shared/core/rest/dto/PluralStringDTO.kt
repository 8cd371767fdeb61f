/*
 * Serializable singular and plural text, converted to a PluralStringEntity.
 */
package com.calvifen.marmiton.shared.core.rest.dto

import com.calvifen.marmiton.shared.logic.resources.PluralStringEntity
import kotlinx.serialization.Serializable

@Serializable
data class PluralStringDTO(
    val single: String,
    val plural: String? = null
) {

    /**
     * A null plural becomes single, so the entity always has both forms.
     */
    fun toEntity(): PluralStringEntity {
        return PluralStringEntity(
            single = single,
            plural = plural ?: single
        )
    }

}
