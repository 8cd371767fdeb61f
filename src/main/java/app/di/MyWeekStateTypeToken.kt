/*
 * Subclasses o_2 with MyWeekManager, the type MyWeekLogicFactory builds.
 */
package app.di

import ak.o_2
import com.calvifen.marmiton.shared.logic.myweek.MyWeekManager

class MyWeekStateTypeToken : o_2<MyWeekManager>()
