/*
 * Holds a profile payload decoded with kotlinx.serialization and turns it into a ProfileEntity
 * through toEntity. ProfileDTO checks the required sections, and each nested DTO then converts its
 * own part. Text keys are matched against the key of each entity enum value, and keys that match
 * nothing are dropped rather than failing.
 */
package com.calvifen.marmiton.shared.core.rest.dto

import com.calvifen.marmiton.shared.logic.profile.ProfileEntity
import com.calvifen.marmiton.shared.logic.profile.ProfileEntity.DietPrefInfoEntity
import com.calvifen.marmiton.shared.logic.profile.ProfileEntity.HomeInfoEntity
import com.calvifen.marmiton.shared.logic.profile.ProfileEntity.PersoInfoEntity
import com.calvifen.marmiton.shared.logic.profile.ProfileEntity.PreferencesEntity
import com.calvifen.marmiton.shared.logic.resources.PictureUrlEntity
import kotlinx.datetime.LocalDate
import kotlinx.serialization.Serializable
import util.toUrlOrNull
import time.serialization.toJavaLocalDate

/**
 * Every field defaults to null so a partial payload still decodes; checking happens only later, in
 * toEntity.
 */
@Serializable
data class ProfileDTO(
    private val id: String? = null,
    private val hashId: String? = null,
    private val username: String? = null,
    private val registrationDate: LocalDate? = null,
    private val avatar: String? = null,
    private val persoInfo: PersoInfoDTO? = null,
    private val homeInfo: HomeInfoDTO? = null,
    private val dietPrefInfo: DietPrefInfoDTO? = null,
    private val equipmentsInfo: List<String>? = null,
    private val preferences: PreferencesDTO? = null,
) {
    fun toEntity(): ProfileEntity {
        // A blank id or a missing required section throws a plain Exception whose message includes
        // the whole DTO. Home info, hashId, avatar and equipments may be absent.
        if (id.isNullOrBlank() || username == null || registrationDate == null || persoInfo == null || dietPrefInfo == null || preferences == null) throw Exception(
            "Fail to parse profile: $this"
        )

        return ProfileEntity(
            id = id,
            hashId = hashId,
            username = username,
            registrationDate = registrationDate.toJavaLocalDate(),
            avatar = avatar.toUrlOrNull()?.let(::PictureUrlEntity),
            perso = persoInfo.toEntity(),
            home = homeInfo?.toEntity(),
            dietPref = dietPrefInfo.toEntity(),
            equipments = equipmentsInfo?.mapNotNull { key ->
                ProfileEntity.Equipment.values().firstOrNull { it.key == key }
            }?.distinct() ?: emptyList(),
            preferences = preferences.toEntity(),
        )
    }

    /**
     * gender and birthday have no defaults, so their keys must be present even when null.
     */
    @Serializable
    data class PersoInfoDTO(
        private val gender: String?,
        private val birthday: LocalDate?,
        private val lookingFor: List<String>? = null,
        private val skills: String? = null,
    ) {
        fun toEntity(): PersoInfoEntity {
            return PersoInfoEntity(
                gender = gender?.let { key -> ProfileEntity.Gender.values().firstOrNull { it.key == key } },
                birthday = birthday?.toJavaLocalDate(),
                lookingFor = lookingFor?.firstOrNull()?.let { key -> ProfileEntity.LookingFor.values().firstOrNull { it.key == key } },
                skills = skills?.let { key -> ProfileEntity.Skills.values().firstOrNull { it.key == key } },
            )
        }
    }

    @Serializable
    data class HomeInfoDTO(
        private val adult: Int? = null,
        private val child: Int? = null,
    ) {
        fun toEntity(): HomeInfoEntity? {
            // With no adult count there is no home info. A missing child count becomes 0, so
            // adult=2 with child absent gives (2, 0).
            return if (adult == null) null else HomeInfoEntity(adult = adult, child = child ?: 0)
        }
    }

    @Serializable
    data class DietPrefInfoDTO(
        private val diets: List<String>? = null,
        private val filterIngredients: List<IngredientLiteDTO>? = null,
    ) {
        fun toEntity(): DietPrefInfoEntity {
            return DietPrefInfoEntity(
                diets = diets?.mapNotNull { key -> ProfileEntity.DietType.values().firstOrNull { it.key == key } }?.distinct() ?: emptyList(),
                filterIngredients = filterIngredients?.map { it.toEntity() }?.distinct() ?: emptyList(),
            )
        }
    }

    /**
     * Neither flag has a default, so decoding fails if either is absent.
     */
    @Serializable
    data class PreferencesDTO(
        private val optInMainNewsletter: Boolean,
        private val optInPartners: Boolean,
    ) {
        fun toEntity(): PreferencesEntity {
            return PreferencesEntity(optInMainNewsletter = optInMainNewsletter, optInPartners = optInPartners)
        }
    }
}
