/*
 * Subclass of SessionFlowCollector that keeps a ResourceManager privately and hands the account
 * manager and coroutine context to its parent, with DispatcherProvider's default context as the
 * default.
 */
package welroto

import app.account.AccountManager
import app.core.DispatcherProvider
import app.session.SessionFlowCollector
import com.calvifen.marmiton.shared.logic.resources.ResourceManager
import kotlin.coroutines.CoroutineContext

class WelroToStore(
  private val welroToManager: ResourceManager,
  accountManager: AccountManager,
  coroutineContext: CoroutineContext = DispatcherProvider.defaultContext()
) : SessionFlowCollector(coroutineContext, accountManager)
