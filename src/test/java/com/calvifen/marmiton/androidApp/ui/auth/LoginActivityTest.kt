package com.calvifen.marmiton.androidApp.ui.auth

import android.app.Activity
import android.widget.EditText
import app.core.PresenterLocator
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.shared.logic.account.AccountEntity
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
class LoginActivityTest {

    @Test
    fun emptyFieldAndWrongPasswordAreRefusedRightOneLogsIn() {
        TestServer.start()
        val name = "login" + System.nanoTime() % 1_000_000_000
        val accounts = PresenterLocator.getAccountPresenter()
        TestServer.awaitResult<AccountEntity> { ok, ko ->
            accounts.register("$name@mail.example", "Secret-pass1", name, false, false, null, LocalDate.of(1990, 5, 14), {}, ok, ko)
        }.getOrThrow()
        accounts.logout()

        val activity = AppRunner.start(LoginActivity.createIntent(RuntimeEnvironment.getApplication())).front()
        val email = activity.findViewById<EditText>(R.id.etEmail)
        val password = activity.findViewById<EditText>(R.id.etPassword)
        val login = activity.findViewById<android.view.View>(R.id.btnLogin)

        email.setText(name)
        assertFalse(login.isEnabled)

        password.setText("Wrong-pass1")
        login.performClick()
        TestServer.awaitMain { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(AppRunner.texts(activity).contains("Wrong email or password."))
        assertFalse(accounts.isLoggedIn())

        password.setText("Secret-pass1")
        login.performClick()
        TestServer.awaitMain { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(accounts.isLoggedIn())
    }
}
