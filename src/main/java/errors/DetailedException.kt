package errors

/**
 * Simple custom Exception allowing to pass a "detail message".
 */
class DetailedException(detailMessage: String) : BaseException(detailMessage)
