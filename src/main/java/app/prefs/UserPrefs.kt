/*
 * Typed accessors over SharedPrefsProvider for the department number and the book sort preference,
 * read fresh on every access.
 */
package app.prefs

import app.booksort.BookSortPreference

class UserPrefs {
	/**
	 * Passes null to parse when no value is stored.
	 */
	val bookSortPreference: BookSortPreference get() =
		BookSortPreference.parse(SharedPrefsProvider[KEY_BOOK_SORT_PREFERENCE])

	fun getDepartmentNumber(): String? = SharedPrefsProvider[KEY_DEPARTMENT_NUMBER]
	fun setDepartmentNumber(value: String?) {
		SharedPrefsProvider[KEY_DEPARTMENT_NUMBER] = value
	}

	companion object {
		private const val KEY_DEPARTMENT_NUMBER = "KEY_DEPARTMENT_NUMBER"
		private const val KEY_BOOK_SORT_PREFERENCE = "KEY_BOOK_SORT_PREFERENCE"
	}
}
