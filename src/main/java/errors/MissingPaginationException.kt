package errors

/**
 * A paginated response came without its item count or page size.
 */
class MissingPaginationException : Exception("Paginated response without pagination data")
