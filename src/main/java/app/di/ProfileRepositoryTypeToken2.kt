/*
 * Subclasses o_2 with ProfileRepository, the type ProfileRepositoryFactory builds.
 */
package app.di

import ak.o_2
import com.calvifen.marmiton.shared.data.repository.ProfileRepository

class ProfileRepositoryTypeToken2 : o_2<ProfileRepository>()
