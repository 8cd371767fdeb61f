package app.di

import ak.o_2
import app.api.SettingsStore

/**
 * Used by SettingsServiceFactory to look up the SettingsStore that BookRepository receives.
 * A second copy of this class carried IngredientService as its type argument; AppBindings also
 * keys its IngredientService binding with this token.
 */
class SettingsTypeToken : o_2<SettingsStore>()
