/*
 * Gives static access to one private preferences file, with indexing operators for Boolean and
 * String values and alias functions that forward to them. init must run before any read or write,
 * because the lateinit field throws until it is assigned.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences

class SharedPrefsProvider {

	companion object {

		private lateinit var sharedPreferences: SharedPreferences

		operator fun get(key: String, default: Boolean): Boolean = sharedPreferences.getBoolean(key, default)
		operator fun get(key: String): String? = sharedPreferences.getString(key, null)
		operator fun set(key: String, value: Boolean) {
			// apply updates the in-memory values at once and writes to disk in the background, so
			// failures are not reported.
			sharedPreferences.edit().putBoolean(key, value).apply()
		}

		/**
		 * In Android SharedPreferences, passing a null value removes the key.
		 */
		operator fun set(key: String, value: String?) {
			sharedPreferences.edit().putString(key, value).apply()
		}

		fun init(context: Context) {
			sharedPreferences = context.getSharedPreferences("marmiton_preferences", Context.MODE_PRIVATE)
		}

		/**
		 * These aliases call the operators and init directly, so they behave the same.
		 */
		fun initialize(context: Context) = init(context)
		fun getString(key: String): String? = get(key)
		fun putString(key: String, value: String?) = set(key, value)
		fun put(key: String, value: String?) = set(key, value)
		fun read(key: String): String? = get(key)
		fun write(key: String, value: String?) = set(key, value)
	}

}
