/*
 * Fixes AccountManager as o_2's type argument under its own class name.
 */
package app.di

import app.account.AccountManager
import ak.o_2

class AccountStateTypeTokenForKitchen : o_2<AccountManager>()
