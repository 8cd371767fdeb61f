/*
 * Runs ingredient searches on the coroutine scope inherited from SessionFlowCollector, passing
 * loading, result and error states to caller-supplied callbacks.
 */
package app.ui.ingredient

import app.account.AccountManager
import app.core.DispatcherProvider
import app.ingredient.IngredientManager
import app.session.SessionFlowCollector
import com.calvifen.marmiton.shared.logic.ingredient.IngredientLiteEntity
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class IngredientSearchViewModel(
  private val ingredientManager: IngredientManager,
  accountManager: AccountManager,
  coroutineContext: CoroutineContext = DispatcherProvider.defaultContext,
) : SessionFlowCollector(
  coroutineContext = coroutineContext,
  accountManager = accountManager,
) {

  /**
   * Each call launches a separate coroutine and returns its Job; nothing here cancels an earlier
   * search, so a caller wanting only the latest results must cancel the previous Job.
   */
  fun searchIngredients(
    text: String,
    onLoading: (Boolean) -> Unit,
    onSuccess: (List<IngredientLiteEntity>) -> Unit,
    onError: (Throwable) -> Unit,
  ): Job = scope.launch {
    // The search text goes to the manager unchanged, and collectSession routes the resulting flow
    // to the three callbacks.
    ingredientManager.loadIngredients(text).collectSession(
      onLoading = onLoading,
      onSuccess = onSuccess,
      onError = onError,
    )
  }
}
