/*
 * Fixes AccountManager; ShoppingPresenterFactory uses it when obtaining its AccountManager.
 */
package app.di

import app.account.AccountManager
import ak.o_2

class AccountStateTypeTokenForPresenter : o_2<AccountManager>()
