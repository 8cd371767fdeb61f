/*
 * Fixes RecipeApiClient as o_2's argument, as SettingsStoreTypeToken also does.
 */
package app.di

import ak.o_2
import app.api.RecipeApiClient

class SettingsStoreTypeTokenForKitchen : o_2<RecipeApiClient>()
