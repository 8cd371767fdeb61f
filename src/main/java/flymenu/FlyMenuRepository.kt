package flymenu

import app.account.AccountManager
import app.core.DispatcherProvider
import app.logging2.Logger
import app.session.SessionFlowCollector
import com.calvifen.marmiton.shared.logic.CartEntity
import com.calvifen.marmiton.shared.logic.flymenu.FMCategoryEntity
import com.calvifen.marmiton.shared.logic.flymenu.FMProductEntity
import com.calvifen.marmiton.shared.logic.flymenu.FMStoreEntity
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import com.calvifen.marmiton.shared.data.repository.FlyMenuRepository as FlyMenuApi

/**
 * The screens' side of the shopping partner: stores around a place for the current cart's recipes,
 * the store's products for them by category, and the order's redirection to the partner's cart.
 */
class FlyMenuRepository(
    private val api: FlyMenuApi,
    accountManager: AccountManager,
    coroutineContext: CoroutineContext = DispatcherProvider.defaultContext(),
) : SessionFlowCollector(coroutineContext, accountManager) {

    fun getStores(
        cart: CartEntity, latitude: Double, longitude: Double, isInStore: Boolean, isHomeDelivery: Boolean,
        onPreExecute: (Boolean) -> Unit, onSuccess: (List<FMStoreEntity>) -> Unit, onError: (Throwable) -> Unit,
    ) = scope.launch {
        collectSession(flow {
            emit(api.getStores(cart.recipes.map { it.recipe.id }, latitude, longitude, isInStore, isHomeDelivery, null, null).map { it.toEntity() })
        }, onPreExecute, onSuccess, onError)
    }

    fun loadCategories(
        store: FMStoreEntity, cart: CartEntity,
        onLoading: (Boolean) -> Unit, onSuccess: (List<FMCategoryEntity>) -> Unit, onError: (Throwable) -> Unit,
    ) = scope.launch {
        collectSession(flow {
            val ingredients = api.getProducts(store.id, cart.recipes.associate { it.recipe.id to it.count }).mapNotNull {
                try {
                    it.toEntity()
                } catch (e: Exception) {
                    Logger.logWarning("Fail to parse ingredient for cart (skipped)", e)
                    null
                }
            }
            emit(ingredients.groupBy { it.ingredient.category }.map { (category, list) -> FMCategoryEntity(category, list) })
        }, onLoading, onSuccess, onError)
    }

    fun redirectToCart(
        store: FMStoreEntity, products: List<FMProductEntity>, marmitonUserId: String?,
        onLoading: (Boolean) -> Unit, onRedirection: (String) -> Unit, onError: (Throwable) -> Unit,
    ) = redirect(store, products, false, null, marmitonUserId, onLoading, onRedirection, onError)

    fun redirectToDeliveryCart(
        store: FMStoreEntity, products: List<FMProductEntity>, address: String, marmitonUserId: String?,
        onLoading: (Boolean) -> Unit, onRedirection: (String) -> Unit, onError: (Throwable) -> Unit,
    ) = redirect(store, products, true, address, marmitonUserId, onLoading, onRedirection, onError)

    private fun redirect(
        store: FMStoreEntity, products: List<FMProductEntity>, delivery: Boolean, address: String?, marmitonUserId: String?,
        onLoading: (Boolean) -> Unit, onRedirection: (String) -> Unit, onError: (Throwable) -> Unit,
    ) = scope.launch {
        collectSession(flow {
            val redirection = api.getRedirectionForOrder(store.id, products.associate { it.id to it.count }, delivery, address, marmitonUserId)
            emit(redirection.basketUrl ?: throw Exception("No cart address in the order redirection"))
        }, onLoading, onRedirection, onError)
    }
}
