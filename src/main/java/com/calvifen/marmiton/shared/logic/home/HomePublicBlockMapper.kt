/*
 * Converts the block DTOs from the public home response into entities, keeping their order and
 * leaving out any null results.
 */
package com.calvifen.marmiton.shared.logic.home

import com.calvifen.marmiton.shared.core.rest.dto.HomeBlockDTO
import app.logging2.Logger

internal object HomePublicBlockMapper : (List<HomeBlockDTO>) -> List<HomeBlockEntity> {

    override fun invoke(it: List<HomeBlockDTO>): List<HomeBlockEntity> {
        return buildList {
            it.forEach { block ->
                try {
                    block.toEntity()?.let { add(it) }
                } catch (e: Exception) {
                    // Failures are handled one block at a time. For example, if the second of
                    // three DTOs throws, the result holds two entities and one warning is logged.
                    Logger.logWarning("Fail to parse home block", e)
                }
            }
        }
    }

}
