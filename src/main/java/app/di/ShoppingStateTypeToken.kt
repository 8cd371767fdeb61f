/*
 * Records ProfileLoader as the type argument of its o_2 superclass.
 */
package app.di

import ak.o_2
import app.profile.load.ProfileLoader

class ShoppingStateTypeToken : o_2<ProfileLoader>()
