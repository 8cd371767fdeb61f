package request

import app.account.SessionManager
import app.core.EnvironmentHolder
import kf.a_2
import wf.c_2
import wf.j_2

class AuthHeaderProvider(
    private val client: a_2,
    private val sessionManager: SessionManager
) {
    /**
     * Read once at construction; later environment changes are not seen.
     */
    val baseUrl: String = EnvironmentHolder.environment.apiHost
    val appId: String = EnvironmentHolder.environment.apiBasePath

    fun getHttpClient(): a_2 {
        return client
    }

    /**
     * Without an access token no header is added and null is returned.
     */
    fun c_2.addAuthHeader(): Unit? {
        return sessionManager.getAccessToken()?.let { token ->
            j_2.b(this, "Authorization", "Bearer $token")
        }
    }
}
