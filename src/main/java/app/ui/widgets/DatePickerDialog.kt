/*
 * Wraps a spinner-style DatePicker in an alert dialog. It converts between LocalDate and the
 * picker's fields and reports the chosen date through an optional callback.
 */
package app.ui.widgets

import android.content.Context
import android.content.DialogInterface
import android.widget.DatePicker
import androidx.appcompat.app.AlertDialog
import app.ui.toInstant2 as toInstant
import com.calvifen.marmiton.activities.R
import java.time.LocalDate

class DatePickerDialog(
    context: Context,
    onDateSelected: ((LocalDate) -> Unit)?,
    initDate: LocalDate = LocalDate.of(1970, 1, 1),
    minDate: LocalDate? = null,
    maxDate: LocalDate? = null,
) : AlertDialog(context) {

    private val datePicker: DatePicker by lazy {
        layoutInflater.inflate(R.layout.spinner_date_picker_dialog, null) as DatePicker
    }

    init {

        // DatePicker months are zero-based, so March (3) is passed as 2, and the OK handler adds 1
        // back.
        datePicker.init(initDate.year, initDate.monthValue - 1, initDate.dayOfMonth, null)

        // A bound is applied only when it is given and the conversion yields a value; otherwise
        // the picker keeps its own limit.
        minDate?.let { it.toInstant()?.toEpochMilli()?.let { datePicker.minDate = it } }
        maxDate?.let { it.toInstant()?.toEpochMilli()?.let { datePicker.maxDate = it } }

        setView(datePicker)

        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok)) { _dialog, _which ->
            onDateSelected?.invoke(LocalDate.of(datePicker.year,datePicker.month + 1,datePicker.dayOfMonth))
        }

        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel)) { _dialog, _which ->
            dismiss()
        }
    }



}
