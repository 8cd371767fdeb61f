package network

/**
 * Kind of failure of a REST call that carried no known error code.
 */
enum class NetworkErrorKind {
    NETWORK,
    SERVER,
    TIMEOUT,
    UNCAUGHT,
    DISCONNECTED,
}
