package app.di

import ak.o_2
import app.api.IngredientService

/**
 * Its type argument is IngredientService; lookups using it request that type.
 */
class SettingsTypeToken : o_2<IngredientService>()
