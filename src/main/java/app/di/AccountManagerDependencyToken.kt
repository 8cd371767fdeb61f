/*
 * Subclass of o_2 whose type argument is fixed to AccountManager.
 */
package app.di

import ak.o_2
import app.account.AccountManager

class AccountManagerDependencyToken : o_2<AccountManager>()
