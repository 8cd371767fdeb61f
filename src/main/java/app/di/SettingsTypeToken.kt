package app.di

import ak.o_2
import app.api.SettingsStore

/**
 * Used by SettingsServiceFactory to look up the SettingsStore that BookRepository receives.
 */
class SettingsTypeToken : o_2<SettingsStore>()
