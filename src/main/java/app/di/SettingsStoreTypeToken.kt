/*
 * Subclasses o_2 with RecipeApiClient; the empty body adds no members.
 */
package app.di

import ak.o_2
import app.api.RecipeApiClient

class SettingsStoreTypeToken : o_2<RecipeApiClient>() {}
