/*
 * Serializable profile payload grouping diet, equipment, home and personal sections, reusing the
 * nested types from ProfileRepository.ProfileEditRestParams.
 */
package com.calvifen.marmiton.shared.core.rest.dto

import com.calvifen.marmiton.shared.data.repository.ProfileRepository.ProfileEditRestParams.DietPrefInfo
import com.calvifen.marmiton.shared.data.repository.ProfileRepository.ProfileEditRestParams.HomeInfo
import com.calvifen.marmiton.shared.data.repository.ProfileRepository.ProfileEditRestParams.PersoInfo
import kotlinx.serialization.Serializable

/**
 * All fields are nullable but have no defaults, so callers must pass each one, even as null.
 */
@Serializable
data class ProfileToSendDTO(
    val dietPrefInfo: DietPrefInfo?,
    val equipmentsInfo: List<String>?,
    val homeInfo: HomeInfo?,
    val persoInfo: PersoInfo?,
)
