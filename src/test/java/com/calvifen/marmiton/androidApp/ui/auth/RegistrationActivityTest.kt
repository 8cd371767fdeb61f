package com.calvifen.marmiton.androidApp.ui.auth

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.core.PresenterLocator
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.shared.logic.account.AccountEntity
import com.google.android.material.textfield.TextInputLayout
import java.time.Duration
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import start.AppRunner
import testutil.TestServer

@RunWith(RobolectricTestRunner::class)
class RegistrationActivityTest {

    private fun View.datePicker(): DatePicker? = this as? DatePicker
        ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).datePicker() } }

    @Test
    fun takenUsernameIsRefusedValidFormCreatesTheAccountAndLogsIn() {
        TestServer.start()
        val taken = "taken" + System.nanoTime() % 1_000_000_000
        val accounts = PresenterLocator.getAccountPresenter()
        TestServer.awaitResult<AccountEntity> { ok, ko ->
            accounts.register("$taken@mail.example", "Secret-pass1", taken, false, false, null, LocalDate.of(1990, 5, 14), {}, ok, ko)
        }.getOrThrow()
        accounts.logout()

        val activity = AppRunner.start(RegistrationActivity.createIntent(RuntimeEnvironment.getApplication())).front()
        val usernameLayout = activity.findViewById<TextInputLayout>(R.id.usernameLayout)
        val submit = activity.findViewById<View>(R.id.submitButton)
        fun checkUsername(name: String) {
            activity.findViewById<EditText>(R.id.usernameEdit).setText(name)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
            TestServer.awaitMain { activity.findViewById<View>(R.id.usernameProgress).visibility != View.VISIBLE }
        }

        activity.findViewById<EditText>(R.id.emailEdit).setText("new$taken@mail.example")
        activity.findViewById<EditText>(R.id.passwordEdit).setText("Secret-pass1")
        activity.findViewById<View>(R.id.maleRadio).performClick()
        activity.findViewById<CheckBox>(R.id.termsCheckbox).isChecked = true
        activity.findViewById<View>(R.id.birthDateEdit).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.window!!.decorView.datePicker()!!.updateDate(1990, 4, 14)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        checkUsername(taken)
        assertEquals("This username is already taken", usernameLayout.error?.toString())
        assertFalse(submit.isEnabled)

        checkUsername("new$taken")
        assertEquals(null, usernameLayout.error)
        assertTrue(submit.isEnabled)
        submit.performClick()
        TestServer.awaitMain { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(accounts.isLoggedIn())
    }

    @Test
    fun weakPasswordAndMissingOrTooRecentBirthdayAreRefused() {
        TestServer.start()
        val name = "new" + System.nanoTime() % 1_000_000_000
        val activity = AppRunner.start(RegistrationActivity.createIntent(RuntimeEnvironment.getApplication())).front()
        val submit = activity.findViewById<View>(R.id.submitButton)
        val password = activity.findViewById<EditText>(R.id.passwordEdit)
        val birthDate = activity.findViewById<TextInputLayout>(R.id.birthDateLayout)
        fun pickBirthDate(date: LocalDate) {
            activity.findViewById<View>(R.id.birthDateEdit).performClick()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.window!!.decorView.datePicker()!!.updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }

        activity.findViewById<EditText>(R.id.emailEdit).setText("$name@mail.example")
        activity.findViewById<EditText>(R.id.usernameEdit).setText(name)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        TestServer.awaitMain { activity.findViewById<View>(R.id.usernameProgress).visibility != View.VISIBLE }
        activity.findViewById<View>(R.id.maleRadio).performClick()
        activity.findViewById<CheckBox>(R.id.termsCheckbox).isChecked = true

        // Weak password: refused, its unmet rules shown when the field is left.
        password.requestFocus()
        password.setText("secret")
        activity.findViewById<View>(R.id.emailEdit).requestFocus()
        assertTrue(activity.findViewById<TextInputLayout>(R.id.passwordLayout).error!!.contains("8 characters"))
        assertFalse(submit.isEnabled)

        // No birthday yet, then one under the minimum age of 15.
        password.setText("Secret-pass1")
        assertFalse(submit.isEnabled)
        pickBirthDate(LocalDate.now().minusYears(10))
        assertEquals("You must be at least 15 years old", birthDate.error?.toString())
        assertFalse(submit.isEnabled)

        pickBirthDate(LocalDate.of(1990, 5, 14))
        assertEquals(null, birthDate.error)
        assertTrue(submit.isEnabled)

        // A changed username is not submitted before its check has answered.
        activity.findViewById<EditText>(R.id.usernameEdit).setText(name + "b")
        assertFalse(submit.isEnabled)
    }
}
