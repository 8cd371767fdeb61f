/*
 * Fixes SessionManager as o_2's type argument; ProfileServiceFactory uses it when obtaining a
 * SessionManager.
 */
package app.di

import app.account.SessionManager
import ak.o_2

class AccountPrefsTypeToken : o_2<SessionManager>()
