/*
 * Adapts a date-picker selection to the profile screen: invoking it stores the chosen date, then
 * redraws the birthday field.
 */
package com.calvifen.marmiton.androidApp.ui.profile

import java.time.LocalDate

internal class BirthdayPickerCallback(private val activity: ProfilePersoInfoActivity) : (LocalDate) -> Unit  {

    override fun invoke(date: LocalDate) {
        onDateSelected(date)
    }
    fun onDateSelected(date: LocalDate) {
        activity.setBirthday(date)
        activity.refreshBirthdayView()
    }
}
