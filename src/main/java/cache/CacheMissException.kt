package cache

/**
 * The cache holds no entry for the key, or only an expired one.
 */
class CacheMissException : Exception("No valid cache entry")
