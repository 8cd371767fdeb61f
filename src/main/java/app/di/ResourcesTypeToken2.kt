/*
 * Fixes UserPrefs, the type ShoppingBasketStateFactory creates, as o_2's argument.
 */
package app.di

import ak.o_2
import app.prefs.UserPrefs

class ResourcesTypeToken2 : o_2<UserPrefs>()
