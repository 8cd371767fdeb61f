/*
 * Records MyWeekViewModel as the type argument of its o_2 superclass.
 */
package app.di

import ak.o_2
import app.myweek.MyWeekViewModel

class ProfileStateTypeToken : o_2<MyWeekViewModel>()
