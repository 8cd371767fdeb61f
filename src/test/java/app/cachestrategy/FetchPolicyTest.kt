package app.cachestrategy

import app.di.DiModule
import cache.CacheAwareWrapper
import com.calvifen.marmiton.shared.core.cache.CacheRepository
import java.io.IOException
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.builtins.serializer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testutil.TestServer

/**
 * The cache strategies as the repositories use them, once a value is cached and the network is down.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FetchPolicyTest {
    private val key = "FetchPolicyTest_" + System.nanoTime()

    private fun run(policy: FetchPolicy, fetch: suspend () -> String): List<Any> = runBlocking {
        val cache = DiModule.appModule().direct.instance<CacheRepository>()
        cache.request(key).fetch(fetch).policy(policy).serializer(String.serializer()).buildResultFlow()
            .catch { emit(CacheAwareWrapper(false, "error: " + it.message)) }
            .toList().map { if (it.fromCache) "cache: " + it.data else it.data }
    }

    @Test
    fun networkDown() {
        TestServer.start()
        assertEquals(listOf("fresh"), run(FetchPolicy.JUST_ASYNC) { "fresh" })
        val down: suspend () -> String = { throw IOException("network down") }

        assertEquals(listOf("cache: fresh"), run(FetchPolicy.ASYNC_OR_CACHE, down))
        assertEquals(listOf("cache: fresh"), run(FetchPolicy.CACHE_OR_ASYNC, down))
        assertEquals(listOf("cache: fresh", "error: network down"), run(FetchPolicy.CACHE_THEN_ASYNC, down))
        assertEquals(listOf("cache: fresh"), run(FetchPolicy.CACHE_ONLY, down))
        assertEquals(listOf("error: network down"), run(FetchPolicy.NO_CACHE, down))
        assertEquals(listOf("error: network down"), run(FetchPolicy.JUST_ASYNC, down))
    }
}
