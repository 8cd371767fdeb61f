/*
 * Fixes AuthHeaderProvider; ApiClientFactory uses it when building a ShoppingRepository.
 */
package app.di

import ak.o_2
import request.AuthHeaderProvider

class ApiClientTypeToken : o_2<AuthHeaderProvider>()
