/*
 * Wraps profile REST calls in cache requests that all use the same key string, so saving, editing
 * and reading go through one cached ProfileEntity. Each method chains the cache repository's
 * builder the same way: a fetch block that calls profileRepository, a fetch policy, the
 * ProfileEntity serializer, then build, which returns a Flow. Writes fix the policy to JUST_ASYNC,
 * while reads take the caller's policy plus a one-day max age. Every fetch block unwraps the REST
 * result with getDataOrThrow and maps it with toEntity.
 */
package com.calvifen.marmiton.shared.logic.profile

import kotlinx.coroutines.flow.Flow
import app.cachestrategy.FetchPolicy
import app.profile.load.ProfileLoader
import com.calvifen.marmiton.shared.core.cache.CacheRepository
import com.calvifen.marmiton.shared.core.rest.dto.ProfileToSendDTO
import com.calvifen.marmiton.shared.data.repository.ProfileRepository
import com.calvifen.marmiton.shared.logic.ingredient.IngredientLiteEntity
import time.serialization.toKotlinLocalDate

/**
 * Keeps no state beyond the two injected repositories.
 */
class CachedProfileRepository (
    private val profileRepository: ProfileRepository,
    private val cacheManager: CacheRepository
) {
    /**
     * Sends the whole profile in one request. Gender and birthday come from entity, and every
     * other field comes from the explicit arguments, so entity's own diets, skills or equipments
     * are not sent.
     */
    suspend fun saveProfile(
        entity: ProfileEntity,
        diets: List<ProfileEntity.DietType>,
        lookingFor: ProfileEntity.LookingFor?,
        skills: ProfileEntity.Skills?,
        adults: Int?,
        children: Int?,
        ingredients: List<IngredientLiteEntity>?,
        equipments: List<ProfileEntity.Equipment>?
    ): Flow<ProfileEntity> =
        cacheManager.request("CacheManager.KEY_PROFILE")
            .fetch {
                // lookingFor holds at most one key. A null lookingFor sends an empty list.
                val persoInfo = ProfileRepository.ProfileEditRestParams.PersoInfo(
                    gender = entity.perso.gender?.key,
                    birthday = entity.perso.birthday?.toKotlinLocalDate(),
                    lookingFor = listOfNotNull(lookingFor?.key),
                    skills = skills?.key
                )
                // diets is required, but a null ingredients list becomes an empty filter list. For
                // example, two ingredients send their two tokens.
                val dietPrefInfo =
                    ProfileRepository.ProfileEditRestParams.DietPrefInfo(
                        diets = diets.map { it.key },
                        filterIngredients = ingredients?.map { it.token } ?: emptyList()
                    )
                // Unlike ingredients, a null equipments list stays null in the DTO instead of
                // becoming empty.
                val equipmentsInfo =
                    equipments?.let {
                        ProfileRepository.ProfileEditRestParams.EquipmentsInfo.fromEquipments(it).equipments
                    }

                // adults and children are passed through unchanged, null included.
                val homeInfo =
                    ProfileRepository.ProfileEditRestParams.HomeInfo(adult = adults, child = children)

                profileRepository.sendProfile(
                    ProfileToSendDTO(
                        dietPrefInfo = dietPrefInfo,
                        equipmentsInfo = equipmentsInfo,
                        homeInfo = homeInfo,
                        persoInfo = persoInfo
                    )
                ).getDataOrThrow().toEntity()
            }.policy(FetchPolicy.JUST_ASYNC)
            .serializer(ProfileEntity.serializer())
            .build()

    /**
     * Sends one edit request per params subtype, except CookInfoParams, which sends two. Each
     * branch's last expression is the profile the fetch block yields.
     */
    suspend fun updateProfile(entity: ProfileEntity, params: ProfileLoader.LoadParams): Flow<ProfileEntity> {
        return cacheManager.request("CacheManager.KEY_PROFILE").fetch {
            when (params) {
                is ProfileLoader.LoadParams.PersoParams -> {
                    // Personal params go through fromProfileAndForm, while the cook-info branch
                    // below builds its PersoInfo with fromFormParams.
                    val res = profileRepository.editProfile(
                        ProfileRepository.ProfileEditRestParams.PersoInfo.fromProfileAndForm(entity, params)
                    )
                    res.getDataOrThrow().toEntity()
                }
                is ProfileLoader.LoadParams.CookInfoParams -> {
                    // If this first edit throws, the equipments request is never sent.
                    val persoRes = profileRepository.editProfile(
                        ProfileRepository.ProfileEditRestParams.PersoInfo.fromFormParams(entity, params)
                    )
                    val updatedProfile: ProfileEntity = persoRes.getDataOrThrow().toEntity()
                    // equipments are sent in a second request, based on the profile returned by the first one
                    val equipmentsRes = profileRepository.editProfile(
                        ProfileRepository.ProfileEditRestParams.EquipmentsInfo.fromFormParams(updatedProfile, params)
                    )
                    // The profile from the second response, not the first, is what this branch
                    // yields.
                    equipmentsRes.getDataOrThrow().toEntity()
                }
                is ProfileLoader.LoadParams.PreferencesParams -> {
                    val res = profileRepository.editProfile(
                        ProfileRepository.ProfileEditRestParams.Preferences.fromFormParams(entity, params)
                    )
                    res.getDataOrThrow().toEntity()
                }

                is ProfileLoader.LoadParams.DietPrefParams -> {
                    profileRepository.editProfile(
                        ProfileRepository.ProfileEditRestParams.DietPrefInfo.fromFormParams(entity, params)
                    ).getDataOrThrow().toEntity()
                }

                is ProfileLoader.LoadParams.HomeParams -> {
                    profileRepository.editProfile(
                        ProfileRepository.ProfileEditRestParams.HomeInfo.fromFormParams(entity, params)
                    ).getDataOrThrow().toEntity()
                }

            }
        }.policy(FetchPolicy.JUST_ASYNC)
            .serializer(ProfileEntity.serializer())
            .build()
    }

    /**
     * The caller chooses the policy. Stale entries are allowed for every policy except
     * CACHE_OR_ASYNC, so CACHE_OR_ASYNC sets allowStale(false) and any other policy sets
     * allowStale(true).
     */
    fun getProfile(strategyType: FetchPolicy): Flow<ProfileEntity> {
        return cacheManager.request("CacheManager.KEY_PROFILE")
            .fetch {
                // Takes no arguments, so the fetched profile depends only on what the server
                // returns.
                profileRepository.fetchProfile().getDataOrThrow().toEntity()
            }.policy(strategyType).maxAge(86400000L) // one day in milliseconds
            .allowStale(strategyType != FetchPolicy.CACHE_OR_ASYNC)
            .serializer(ProfileEntity.serializer())
            .build()
    }
}
