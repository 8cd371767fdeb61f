/*
 * Another o_2 subclass fixing SessionManager, distinct from AccountPrefsTypeToken as a class.
 */
package app.di

import app.account.SessionManager
import ak.o_2

class AccountPrefsTypeTokenForShopping : o_2<SessionManager>()
