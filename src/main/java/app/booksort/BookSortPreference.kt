package app.booksort

enum class BookSortPreference(private val key: String) {
    ALPHA("BookSortPreference.ALPHA"),
    DATE("BookSortPreference.DATE");

    companion object {

        // Matches the constant name, ignoring case; falls back to the given default
        fun parse(key: String?, defaultValue: BookSortPreference = ALPHA): BookSortPreference {
            // Compares against the constant name, not key: "date" gives DATE, while
            // "BookSortPreference.DATE" or null gives the default.
            return values().firstOrNull { it.name.equals(key, ignoreCase = true) } ?: defaultValue
        }
    }

}
