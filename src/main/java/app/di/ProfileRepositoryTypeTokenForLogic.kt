/*
 * Fixes ProfileRepository; ProfileLogicFactory uses it for CachedProfileRepository's first
 * argument.
 */
package app.di

import ak.o_2
import com.calvifen.marmiton.shared.data.repository.ProfileRepository

class ProfileRepositoryTypeTokenForLogic : o_2<ProfileRepository>()
