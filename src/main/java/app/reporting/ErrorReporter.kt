package app.reporting

/**
 * The default argument lets a message be reported with no throwable attached.
 */
interface ErrorReporter {

    /**
     * Report an error to some remote source
     * @param e The exception that relates to the reported error
     * @param message The message to add to the report or the title of the error
     */
    fun report(message: String, e: Throwable? = null)

}
