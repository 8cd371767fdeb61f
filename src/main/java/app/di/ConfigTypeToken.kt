package app.di

import ak.o_2
import app.prefs.UserPrefs

/**
 * The type argument UserPrefs, not the class name, sets the requested type.
 * A second copy of this class carried the nf.b_2 type argument, shared with ConfigToken and
 * LogicDependencyToken; AppBindings uses this token for UserPrefs, so UserPrefs is kept.
 */
class ConfigTypeToken : o_2<UserPrefs>()
