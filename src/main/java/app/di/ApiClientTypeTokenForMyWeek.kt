/*
 * Fixes AuthHeaderProvider; MyWeekRepositoryFactory uses it when obtaining its AuthHeaderProvider.
 */
package app.di

import ak.o_2
import request.AuthHeaderProvider

class ApiClientTypeTokenForMyWeek : o_2<AuthHeaderProvider>()
