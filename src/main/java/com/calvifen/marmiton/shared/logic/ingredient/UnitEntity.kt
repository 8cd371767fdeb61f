/*
 * Describes a unit by id with optional short and full plural names; only the id is required.
 */
package com.calvifen.marmiton.shared.logic.ingredient

import com.calvifen.marmiton.shared.logic.resources.PluralStringEntity
import kotlinx.serialization.Serializable

@Serializable
data class UnitEntity(
    val id: String,
    val shortName: PluralStringEntity?,
    val name: PluralStringEntity?,
) : java.io.Serializable
