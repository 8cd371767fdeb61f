/*
 * Fixes CachedHomeBlockRepository as the type argument, matching HomeLogicTypeToken's.
 */
package app.di

import ak.o_2
import com.calvifen.marmiton.shared.logic.home.CachedHomeBlockRepository

class HomeLogicToken : o_2<CachedHomeBlockRepository>()
