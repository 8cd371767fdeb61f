package app.di

import ak.o_2
import app.prefs.UserPrefs

/**
 * The type argument UserPrefs, not the class name, sets the requested type.
 */
class ConfigTypeToken : o_2<UserPrefs>()
