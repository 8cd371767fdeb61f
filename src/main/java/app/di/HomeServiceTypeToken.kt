/*
 * A distinct o_2 subclass that shares HomeService as its type argument with HomeServiceToken.
 */
package app.di

import ak.o_2
import app.api.HomeService

class HomeServiceTypeToken : o_2<HomeService>()
