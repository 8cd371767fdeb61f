/*
 * Never reads arg and returns a fresh UserPrefs on each invoke call.
 */
package app.di

import app.prefs.UserPrefs
import yj.h_2

object ShoppingBasketStateFactory : (h_2<Any>) -> UserPrefs {
    override fun invoke(arg: h_2<Any>): UserPrefs {
        return UserPrefs()
    }
}
