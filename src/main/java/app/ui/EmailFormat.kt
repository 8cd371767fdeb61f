package app.ui

import android.util.Patterns

/**
 * True for a well-formed email address, e.g. "cook@example.com".
 */
fun String.isValidEmail(): Boolean = Patterns.EMAIL_ADDRESS.matcher(this).matches()
