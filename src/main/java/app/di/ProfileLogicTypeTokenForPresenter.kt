/*
 * Fixes CachedProfileRepository, the type ProfileLogicFactory builds, as o_2's argument.
 */
package app.di

import ak.o_2
import com.calvifen.marmiton.shared.logic.profile.CachedProfileRepository

class ProfileLogicTypeTokenForPresenter : o_2<CachedProfileRepository>()
