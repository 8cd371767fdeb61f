/*
 * Subclass of o_2 whose type argument is fixed to MyWeekViewModel.
 */
package app.di

import ak.o_2
import app.myweek.MyWeekViewModel

class MyWeekViewModelToken : o_2<MyWeekViewModel>()
