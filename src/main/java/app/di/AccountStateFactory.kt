/*
 * Returns a new SessionManager on every invoke and never reads arg.
 */
package app.di

import app.account.SessionManager
import yj.h_2

object AccountStateFactory : (h_2<Any>) -> SessionManager {
    override fun invoke(arg: h_2<Any>): SessionManager {
        return SessionManager()
    }
}
