/*
 * Builds a BookRepository around a SettingsStore obtained through arg.c().f from a new
 * SettingsTypeToken and SettingsStore's class.
 */
package app.di

import ak.d_2
import ak.i_2
import ak.r_2
import app.api.SettingsStore
import book.BookRepository
import yj.h_2

object SettingsServiceFactory : (h_2<Any>) -> BookRepository {
    override fun invoke(arg: h_2<Any>): BookRepository {
        return BookRepository(arg.c().f(d_2(r_2.d(SettingsTypeToken().a()) as i_2<SettingsStore>, SettingsStore::class.java), null))
    }
}
