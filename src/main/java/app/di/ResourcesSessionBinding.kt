/*
 * Builds a WelroToStore from a ResourceManager and an AccountManager fetched through the h_2
 * argument. It ends a chain that starts with the RecipeStore from CacheStoreWrapperBinding.
 */
package app.di

import app.account.AccountManager
import ak.d_2
import ak.i_2
import ak.o_2
import ak.r_2
import com.calvifen.marmiton.shared.logic.resources.ResourceManager
import welroto.WelroToStore
import yj.h_2

internal object ResourcesSessionBinding : (h_2<*>) -> WelroToStore {
    class ResourcesLogicTypeToken : o_2<ResourceManager>()
    /**
     * This token has the same AccountManager type argument as the session tokens in other
     * bindings, but it is a separate nested class.
     */
    class SessionTypeToken3 : o_2<AccountManager>()

    /**
     * WelroToStore takes ResourceManager, the type ResourcesLogicBinding returns, then
     * AccountManager; the lookups follow that order.
     */
    override fun invoke(provider: h_2<*>): WelroToStore {
        return WelroToStore(
            provider.c()
                .f(d_2(r_2.d(ResourcesLogicTypeToken().a()) as i_2<ResourceManager>, ResourceManager::class.java), null),
            provider.c()
                .f(d_2(r_2.d(SessionTypeToken3().a()) as i_2<AccountManager>, AccountManager::class.java), null)
        )
    }
}
