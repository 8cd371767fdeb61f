package cart

import app.account.AccountManager
import app.core.DispatcherProvider
import app.core.PresenterLocator
import app.session.SessionFlowCollector
import com.calvifen.marmiton.shared.core.rest.dto.RecipeSummaryDTO
import com.calvifen.marmiton.shared.core.rest.dto.ResultDTO
import com.calvifen.marmiton.shared.logic.CartEntity
import com.calvifen.marmiton.shared.logic.CartRecipeEntity
import java.time.Instant
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import request.AuthHeaderProvider

/**
 * The user's carts on the app's API: the current cart (the recipes to shop for, with their number of
 * persons) and the earlier ones, archived once ordered (the weekly menus), numbered from the newest (1).
 */
class CartRepository(
    private val restClient: AuthHeaderProvider,
    accountManager: AccountManager,
    coroutineContext: CoroutineContext = DispatcherProvider.defaultContext(),
) : SessionFlowCollector(coroutineContext, accountManager) {

    @Serializable
    private data class CartDTO(val id: String, val cartNumber: Int, val price: Float? = null, val dateOfCreation: String, val recipes: List<RecipeCountDTO>) {
        fun toEntity() = CartEntity(id, cartNumber, price, Instant.parse(dateOfCreation), recipes.map { CartRecipeEntity(it.recipe.toEntity(), it.count) })
    }

    @Serializable
    private data class RecipeCountDTO(val recipe: RecipeSummaryDTO, val count: Int)

    @Serializable
    private data class AddRecipesParams(val recipes: List<Recipe>) {
        @Serializable
        data class Recipe(val id: String, val count: Int)
    }

    @Serializable
    private data class ArchiveParams(val price: Float)

    fun isLoggedIn() = PresenterLocator.accountPresenter.isLoggedIn()

    fun loadCart(onPreExecute: (Boolean) -> Unit, onSuccess: (CartEntity) -> Unit, onError: (Throwable) -> Unit) = scope.launch {
        collectSession(flow { emit(restClient.get<ResultDTO<CartDTO>>("carts/current").getDataOrThrow().toEntity()) }, onPreExecute, onSuccess, onError)
    }

    fun loadCarts(onLoadStateChanged: (Boolean) -> Unit, onLoadSuccess: (List<CartEntity>) -> Unit, onLoadFailed: (Throwable) -> Unit) = scope.launch {
        collectSession(flow { emit(restClient.get<ResultDTO<List<CartDTO>>>("carts").getDataOrThrow().map { it.toEntity() }) }, onLoadStateChanged, onLoadSuccess, onLoadFailed)
    }

    /** Adds the recipes of [cart] (an earlier menu) to the current cart. */
    fun addToCart(cart: CartEntity, onLoading: (Boolean) -> Unit, onSuccess: (CartEntity) -> Unit, onError: (Throwable) -> Unit) = scope.launch {
        val params = AddRecipesParams(cart.recipes.map { AddRecipesParams.Recipe(it.recipe.id, it.count) })
        collectSession(flow { emit(restClient.post<ResultDTO<CartDTO>, AddRecipesParams>("carts/current/recipes", body = params).getDataOrThrow().toEntity()) }, onLoading, onSuccess, onError)
    }

    /** Keeps the ordered current cart, at [price], among the earlier ones; the next cart starts empty. */
    fun archiveCart(price: Float, onLoading: (Boolean) -> Unit, onSuccess: (CartEntity) -> Unit, onError: (Throwable) -> Unit) = scope.launch {
        collectSession(flow { emit(restClient.post<ResultDTO<CartDTO>, ArchiveParams>("carts/current/archive", body = ArchiveParams(price)).getDataOrThrow().toEntity()) }, onLoading, onSuccess, onError)
    }
}
