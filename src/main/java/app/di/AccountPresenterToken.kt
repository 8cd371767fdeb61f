package app.di

import account.AccountPresenter
import ak.o_2

/**
 * Fixes AccountPresenter as the type argument kept on this subclass.
 */
class AccountPresenterToken : o_2<AccountPresenter>()
