/*
 * Subclass of o_2 with its type argument fixed to ProfileLoader.
 */
package app.di

import ak.o_2
import app.profile.load.ProfileLoader

class ProfileLoaderToken : o_2<ProfileLoader>()
