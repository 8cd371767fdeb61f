package core

/**
 * The server the app talks to. The host can be pointed elsewhere (e.g. at a local stand-in server)
 * with the system property api.host, such as "http://127.0.0.1:8080".
 */
enum class Environment(private val defaultApiHost: String, val apiBasePath: String) {
    RELEASE("https://www.recipes.example", "");

    val apiHost: String
        get() = System.getProperty("api.host") ?: defaultApiHost
}
