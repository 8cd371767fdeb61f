/*
 * Opens a private SharedPreferences file whose name includes the organisation id, so each
 * organisation gets separate storage.
 */
package app.httperrors

import android.content.Context
import android.content.SharedPreferences

internal class SharedPreferencesProvider(
  private val context: Context,
  private val organisationId: String
) : () -> SharedPreferences {
  override fun invoke(): SharedPreferences =
    context.getSharedPreferences("welredor-$organisationId", Context.MODE_PRIVATE)
}
