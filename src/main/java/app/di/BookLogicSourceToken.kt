/*
 * Fixes AccountManager as the type argument; BookLogicProvider resolves sessionSource through it.
 */
package app.di

import ak.o_2
import app.account.AccountManager

class BookLogicSourceToken : o_2<AccountManager>()
