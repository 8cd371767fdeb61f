package app.di

import ak.o_2
import welroto.WelroToStore

/**
 * Fixes WelroToStore as the type argument, which is recorded in the class's generic superclass.
 */
class ProfileLogicTypeToken : o_2<WelroToStore>()
