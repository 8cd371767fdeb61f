/*
 * Fixes AuthHeaderProvider; ProfileRepositoryFactory uses it when obtaining its
 * AuthHeaderProvider.
 */
package app.di

import ak.o_2
import request.AuthHeaderProvider

class AuthHeaderProviderTypeToken : o_2<AuthHeaderProvider>()
