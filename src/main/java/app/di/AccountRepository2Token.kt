package app.di

import account.AccountRepository2
import ak.o_2

/**
 * Fixes AccountRepository2 as the type argument kept on this subclass.
 */
class AccountRepository2Token : o_2<AccountRepository2>()
