/*
 * A separate o_2 subclass with CachedHomeBlockRepository as its type argument, the same as
 * HomeLogicToken.
 */
package app.di

import ak.o_2
import com.calvifen.marmiton.shared.logic.home.CachedHomeBlockRepository

class HomeLogicTypeToken : o_2<CachedHomeBlockRepository>()
