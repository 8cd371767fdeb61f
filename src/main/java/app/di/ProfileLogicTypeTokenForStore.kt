/*
 * A second o_2 subclass fixing CachedProfileRepository under a separate class.
 */
package app.di

import ak.o_2
import com.calvifen.marmiton.shared.logic.profile.CachedProfileRepository

class ProfileLogicTypeTokenForStore : o_2<CachedProfileRepository>()
