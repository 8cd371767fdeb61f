package request

import ag.g0_2
import ag.i0_2
import ag.m0_2
import wf.c_2
import wf.j_2

class SignedUrlConfig(
    private val provider: AuthHeaderProvider,
    private val path: String,
    private val params: Map<String, String?>,
    private val requestBuilder: c_2
) : (g0_2, g0_2) -> Unit {
    fun configureUrl(url: g0_2, builder: g0_2) {
        url.y(m0_2.c.d())
        url.w(provider.baseUrl)

        // appId and path are joined with no separator added.
        i0_2.i(url, provider.appId + path)

        // Entries with a null value are skipped, not sent empty.
        params.forEach { (key, value) ->
            value?.let { j_2.c(requestBuilder, key, it) }
        }
    }

    override fun invoke(
        p1: g0_2,
        p2: g0_2,
    ) {
        configureUrl(p1, p2)
    }
}
