/*
 * Holds a user profile as a tree of immutable data classes that kotlinx.serialization can encode
 * and that also implement java.io.Serializable. The root nests personal, home, diet and preference
 * sections alongside an equipment list. Each choice-type field uses one of the nested enums, which
 * carry a string key through KeyProvider. Dates go through LocalDateSerializer, since
 * kotlinx.serialization has no built-in serializer for java.time.LocalDate.
 */
package com.calvifen.marmiton.shared.logic.profile

import com.calvifen.marmiton.shared.logic.ingredient.IngredientLiteEntity
import com.calvifen.marmiton.shared.logic.resources.PictureUrlEntity
import keys.KeyProvider
import kotlinx.serialization.Serializable
import time.serialization.LocalDateSerializer
import java.io.Serializable as JavaSerializable
import java.time.LocalDate

/**
 * The hash id, registration date, avatar and home section may be null, while the personal, diet
 * and preference sections are always present.
 */
@Serializable
data class ProfileEntity(
    val id: String,
    val hashId: String?,
    val username: String,
    @Serializable(with = LocalDateSerializer::class)
    val registrationDate: LocalDate?,
    val avatar: PictureUrlEntity?,
    val perso: PersoInfoEntity,
    val home: HomeInfoEntity?,
    val dietPref: DietPrefInfoEntity,
    val equipments: List<Equipment>,
    val preferences: PreferencesEntity
) : JavaSerializable {

    enum class Gender(override val key: String) : KeyProvider {
        MALE("M"),
        FEMALE("F")
    }

    enum class LookingFor(override val key: String) : KeyProvider {
        INSPIRATION("inspiration"),
        ORGANIZATION("organization"),
        BECOMING_CHEF("becoming_chef"),
        EAT_HEALTHIER("eat_healthier")
    }

    enum class Skills(override val key: String) : KeyProvider {
        CHEF("chef"),
        INTERMEDIATE("intermediate"),
        BEGINNER("beginner")
    }

    /**
     * Keys here are camelCase, as in "pressureCooker", while LookingFor uses snake_case, so a key
     * cannot be derived from its constant name.
     */
    enum class Equipment(override val key: String) : KeyProvider {
        OVEN("oven"),
        MICROWAVE("microwave"),
        BURNER("burner"),
        FRYER("fryer"),
        PRESSURE_COOKER("pressureCooker"),
        PLANCHA("plancha"),
        FOOD_PROCESSOR("foodProcessor"),
        WOK("wok"),
        BARBECUE("barbecue")
    }

    enum class DietType(override val key: String) : KeyProvider {
        VEGETARIAN("vegetarian"),
        PESCETARIAN("pescetarian"),
        VEGAN("vegan"),
        FLEXITARIAN("flexitarian"),
        GLUTENFREE("glutenFree"),
        ANYTHING("anything")
    }

    @Serializable
    data class PersoInfoEntity(
        val gender: Gender?,
        @Serializable(with = LocalDateSerializer::class)
        val birthday: LocalDate?,
        val lookingFor: LookingFor?,
        val skills: Skills?
    ) : JavaSerializable

    /**
     * homeCount is outside the constructor, so equals, hashCode, copy and toString ignore it. For
     * 2 adults and 1 child it is 3.
     */
    @Serializable
    data class HomeInfoEntity(
        val adult: Int,
        val child: Int
    ) : JavaSerializable {
        // Serialized only when it differs from the computed default
        private val homeCount: Int = adult + child
    }

    @Serializable
    data class DietPrefInfoEntity(
        val diets: List<DietType>,
        val filterIngredients: List<IngredientLiteEntity>
    ) : JavaSerializable

    @Serializable
    data class PreferencesEntity(
        val optInMainNewsletter: Boolean,
        val optInPartners: Boolean
    ) : JavaSerializable
}
