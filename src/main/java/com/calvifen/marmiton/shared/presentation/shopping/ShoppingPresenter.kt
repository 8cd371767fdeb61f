/*
 * Session-bound presenter that keeps a shopping repository cache and defines the parameters for
 * adding an item; it passes the account manager and a coroutine context
 * (DispatcherProvider.default() unless given) to SessionFlowCollector.
 */
package com.calvifen.marmiton.shared.presentation.shopping

import app.account.AccountManager
import app.core.DispatcherProvider
import app.session.SessionFlowCollector
import com.calvifen.marmiton.shared.logic.shopping.ShoppingRepositoryCache
import kotlinx.serialization.Serializable
import kotlin.coroutines.CoroutineContext

/**
 * Logic to add ingredients with quantities for shopping list.
 */
@Suppress("MemberVisibilityCanBePrivate")
class ShoppingPresenter(
    private val shoppingManager: ShoppingRepositoryCache,
    accountManager: AccountManager,
    coroutineContext: CoroutineContext = DispatcherProvider.default(),
) : SessionFlowCollector(coroutineContext, accountManager) {

    /**
     * Carries both serialization markers, so the same params work with kotlinx.serialization and
     * with Java serialization.
     */
    @Serializable
    data class AddItemToShoppingListParams(
        val ingredientId: String,
        val quantity: Float,
        val unitId: String,
    ) : java.io.Serializable
}
