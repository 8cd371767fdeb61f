/*
 * Serializable payload that converts to a WelroToEntity, with summary allowed to stay null.
 */
package com.calvifen.marmiton.shared.core.rest.dto

import com.calvifen.marmiton.shared.logic.resources.WelroToEntity
import kotlinx.serialization.Serializable

@Serializable
data class WelroToDTO(
    val id: String? = null,
    val title: String? = null,
    val summary: String? = null,
    val video: VideoDTO? = null
) {
    fun toEntity(): WelroToEntity?  {
        val video = video?.toEntity()
        // Any missing id or title, or a null converted video, yields null rather than an entity.
        return if (id != null && title != null && video != null) {
            WelroToEntity(id, title, summary, video)
        } else null
    }
}
