package app.di

import ak.o_2
import welroto.WelroToStore

/**
 * Fixes WelroToStore as the type argument kept on this subclass.
 */
class WelroToStoreToken : o_2<WelroToStore>()
