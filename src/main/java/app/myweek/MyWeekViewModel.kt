/*
 * Passes its coroutine context, by default the one from DispatcherProvider, and the account
 * manager on to SessionFlowCollector, and keeps the my-week and history managers as private
 * fields.
 */
package app.myweek

import app.account.AccountManager
import app.core.DispatcherProvider
import app.session.SessionFlowCollector
import com.calvifen.marmiton.shared.logic.history.HistoryManager
import com.calvifen.marmiton.shared.logic.myweek.MyWeekManager
import kotlin.coroutines.CoroutineContext

class MyWeekViewModel(
    private val myWeekManager: MyWeekManager,
    private val historyManager: HistoryManager,
    accountManager: AccountManager,
    coroutineContext: CoroutineContext = DispatcherProvider.defaultCoroutineContext()
) : SessionFlowCollector(coroutineContext, accountManager) {


    companion object
}
