/*
 * Fixes MyWeekRepository; MyWeekLogicFactory uses it for MyWeekManager's second argument.
 */
package app.di

import ak.o_2
import com.calvifen.marmiton.shared.data.repository.MyWeekRepository

class MyWeekRepositoryTypeToken : o_2<MyWeekRepository>()
