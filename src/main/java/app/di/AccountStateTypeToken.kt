/*
 * Subclasses o_2 with AccountManager, keeping that argument readable at runtime.
 */
package app.di

import app.account.AccountManager
import ak.o_2

class AccountStateTypeToken : o_2<AccountManager>()
