/*
 * Fixes AccountManager; ProfileServiceFactory uses it for AccountPresenter's first argument.
 */
package app.di

import app.account.AccountManager
import ak.o_2

class AccountStateTypeTokenForProfile : o_2<AccountManager>()
