/*
 * Fixes HomeService as the type argument, the same as HomeServiceTypeToken.
 */
package app.di

import ak.o_2
import app.api.HomeService

class HomeServiceToken : o_2<HomeService>()
