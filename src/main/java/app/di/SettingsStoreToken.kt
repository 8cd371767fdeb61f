/*
 * Subclass of o_2 whose type argument is fixed to SettingsStore.
 */
package app.di

import ak.o_2
import app.api.SettingsStore

class SettingsStoreToken : o_2<SettingsStore>()
