package rest

import app.core.EnvironmentHolder
import app.serialization.json
import io.ktor.client.HttpClient
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.http.URLBuilder
import io.ktor.http.appendPathSegments
import io.ktor.serialization.kotlinx.json.json

/**
 * The REST client of the shopping partner (FlyMenu): its host is the setting flymenu.host, else the
 * app's API host followed by /flymenu; its basic-auth credentials are the settings flymenu.login
 * and flymenu.password.
 */
class RestClient {
    val login: String get() = System.getProperty("flymenu.login", "API_LOGIN_PLACEHOLDER")
    val password: String get() = System.getProperty("flymenu.password", "API_PASSWORD_PLACEHOLDER")

    private val engine by lazy { HttpClient { install(ContentNegotiation) { json(json) } } }

    /** The client, which sends and reads JSON bodies with the app's format. */
    fun buildHttpEngine(): HttpClient = engine

    fun computeUrl(path: String, queryParameters: Map<String, String>): String =
        URLBuilder(System.getProperty("flymenu.host") ?: (EnvironmentHolder.environment.apiHost + "/flymenu")).apply {
            appendPathSegments(path.trimStart('/'))
            queryParameters.forEach { (name, value) -> parameters.append(name, value) }
        }.buildString()
}
