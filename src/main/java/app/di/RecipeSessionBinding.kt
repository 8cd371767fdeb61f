/*
 * Builds a RecipeSearchViewModel from a RecipeRepository and an AccountManager, fetched in that
 * order through the h_2 argument.
 */
package app.di

import app.account.AccountManager
import ak.d_2
import ak.i_2
import ak.o_2
import ak.r_2
import com.calvifen.marmiton.shared.logic.recipe.RecipeRepository
import app.recipes.search.RecipeSearchViewModel
import yj.h_2

internal object RecipeSessionBinding : (h_2<*>) -> RecipeSearchViewModel {
    class RecipeLogicTypeToken3 : o_2<RecipeRepository>()
    class SessionTypeToken4 : o_2<AccountManager>()

    /**
     * Each lookup needs both the token's a() result and the matching Class object. The i_2 cast is
     * unchecked because generic arguments are erased.
     */
    override fun invoke(provider: h_2<*>): RecipeSearchViewModel {
        return RecipeSearchViewModel(
            provider.c()
                .f(d_2(r_2.d(RecipeLogicTypeToken3().a()) as i_2<RecipeRepository>, RecipeRepository::class.java), null),
            provider.c()
                .f(d_2(r_2.d(SessionTypeToken4().a()) as i_2<AccountManager>, AccountManager::class.java), null)
        )
    }
}
