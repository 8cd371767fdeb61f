/*
 * Writes profile changes by first reading the current profile through the repository, then passing
 * each profile that read emits, along with the caller's changes, to a save or update call. Every
 * public entry point launches a coroutine in the inherited scope. It hands the resulting flow and
 * the three callbacks to collectSession, so results reach the caller only through those callbacks.
 * The section loaders all lead into one private method and differ only in which LoadParams subtype
 * they accept. loadProfileByStrategy reads and writes nothing.
 */
package app.profile.load

import app.account.AccountManager
import app.cachestrategy.FetchPolicy
import app.core.DispatcherProvider
import app.session.SessionFlowCollector
import kotlinx.coroutines.flow.flatMapConcat
import com.calvifen.marmiton.shared.logic.ingredient.IngredientLiteEntity
import com.calvifen.marmiton.shared.logic.profile.CachedProfileRepository
import com.calvifen.marmiton.shared.logic.profile.ProfileEntity
import java.time.LocalDate
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.launch

class ProfileLoader(
    private val profileManager: CachedProfileRepository,
    accountManager: AccountManager,
    coroutineContext: CoroutineContext = DispatcherProvider.defaultContext(),
) : SessionFlowCollector(coroutineContext, accountManager) {

    /**
     * Each subtype holds the fields of one profile section, so updateProfile can take any of them
     * through a single parameter.
     */
    sealed class LoadParams {
        data class PersoParams(
            val gender: ProfileEntity.Gender?,
            val birthday: LocalDate?
        ) : LoadParams()

        data class DietPrefParams(
            val diets: List<ProfileEntity.DietType>,
            val filterIngredients: List<String>
        ) : LoadParams()

        data class HomeParams(val adults: Int?, val children: Int?) : LoadParams()

        data class CookInfoParams(
            val lookingFor: ProfileEntity.LookingFor?,
            val level: ProfileEntity.Skills?,
            val equipments: List<ProfileEntity.Equipment>
        ) : LoadParams()

        data class PreferencesParams(
            val optInPush: Boolean,
            val optInMainNewsletter: Boolean,
            val optInPartners: Boolean
        ) : LoadParams()
    }

    /**
     * Saves several sections in one call and returns the launched Job. Unlike DietPrefParams, the
     * ingredient filters here are IngredientLiteEntity objects, and both this list and equipments
     * may be null.
     */
    fun loadFullProfile(
        diets: List<ProfileEntity.DietType>,
        lookingFor: ProfileEntity.LookingFor?,
        skills: ProfileEntity.Skills?,
        adults: Int?,
        children: Int?,
        filterIngredients: List<IngredientLiteEntity>?,
        equipments: List<ProfileEntity.Equipment>?,
        onLoading: (isLoading: Boolean) -> Unit,
        onSuccess: (entity: ProfileEntity?) -> Unit,
        onError: (error: Throwable) -> Unit
    ) = scope.launch {
        // flatMapConcat starts the save flow for each profile the read emits, one after another,
        // so a later save begins only after the previous save flow has completed.
        collectSession(
            profileManager.getProfile(FetchPolicy.CACHE_OR_ASYNC).flatMapConcat { entityToUpdate ->
                profileManager.saveProfile(
                    entityToUpdate,
                    diets,
                    lookingFor,
                    skills,
                    adults, children,
                    filterIngredients,
                    equipments
                )
            },
            onLoading,
            onSuccess,
            onError
        )
    }

    /**
     * The typed section methods limit which params a caller can pass, and each forwards its
     * arguments unchanged to loadProfile.
     */
    fun loadPersoInfo(
        params: LoadParams.PersoParams,
        onLoading: (isLoading: Boolean) -> Unit,
        onSuccess: (entity: ProfileEntity?) -> Unit,
        onError: (error: Throwable) -> Unit
    ) = loadProfile(params, onLoading, onSuccess, onError)

    fun loadDietPrefs(
        params: LoadParams.DietPrefParams,
        onLoading: (isLoading: Boolean) -> Unit,
        onSuccess: (entity: ProfileEntity?) -> Unit,
        onError: (error: Throwable) -> Unit
    ) = loadProfile(params, onLoading, onSuccess, onError)

    fun loadHomeInfo(
        params: LoadParams.HomeParams,
        onLoading: (isLoading: Boolean) -> Unit,
        onSuccess: (entity: ProfileEntity?) -> Unit,
        onError: (error: Throwable) -> Unit
    ) = loadProfile(params, onLoading, onSuccess, onError)

    fun loadCookInfo(
        params: LoadParams.CookInfoParams,
        onLoading: (isLoading: Boolean) -> Unit,
        onSuccess: (entity: ProfileEntity?) -> Unit,
        onError: (error: Throwable) -> Unit
    ) = loadProfile(params, onLoading, onSuccess, onError)

    /**
     * This forwards to loadProfile like the other section loaders; only the callback parameter
     * names differ.
     */
    fun loadPreferences(
        params: LoadParams.PreferencesParams,
        onLoadingListener: (isLoading: Boolean) -> Unit,
        onSuccessListener: (entity: ProfileEntity?) -> Unit,
        onErrorListener: (error: Throwable) -> Unit
    ) = loadProfile(params, onLoadingListener, onSuccessListener, onErrorListener)

    /**
     * This only reads the profile. The caller chooses the fetch policy, and no save or update
     * follows.
     */
    fun loadProfileByStrategy(
        fetchPolicy: FetchPolicy,
        onStart: (isLoading: Boolean) -> Unit,
        onSuccess: (entity: ProfileEntity?) -> Unit,
        onError: (error: Throwable) -> Unit
    ) = scope.launch {
        val profileFlow = profileManager.getProfile(fetchPolicy)
        collectSession(
            profileFlow,
            onStart,
            onSuccess,
            onError
        )
    }

    /**
     * This is the common path for the section loaders. It reads the current profile with
     * CACHE_OR_ASYNC and applies the params to each emitted profile through updateProfile.
     */
    private fun loadProfile(
        params: LoadParams,
        onLoading: (isLoading: Boolean) -> Unit,
        onSuccess: (entity: ProfileEntity?) -> Unit,
        onError: (error: Throwable) -> Unit
    ) = scope.launch {
        collectSession(
            profileManager.getProfile(FetchPolicy.CACHE_OR_ASYNC).flatMapConcat { entityToUpdate ->
                profileManager.updateProfile(entityToUpdate, params)
            },
            onLoading,
            onSuccess,
            onError
        )
    }
}
