package testutil

import android.content.Context
import android.os.Looper
import app.core.EnvironmentHolder
import app.prefs.SharedPrefsProvider
import app.core.PresenterLocator
import com.calvifen.marmiton.base.model.WS.response.MarmitonResponse2
import com.calvifen.marmiton.base.model.WS.response.UserResponse
import com.calvifen.marmiton.base.model.entity.Recipe
import com.calvifen.marmiton.base.model.manager.ThreadManager
import com.calvifen.marmiton.base.model.manager.UserManager
import com.calvifen.marmiton.shared.logic.account.AccountEntity
import core.Environment
import java.time.LocalDate
import coroutines.AppDependencies
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.AppRunner
import stubserver.StubServer

/**
 * Starts the stand-in REST server once per test JVM, points the app's API host (system property
 * api.host) at it and does the data layer's part of the Application's onCreate (environment,
 * preferences, cache directory). Call start() first in every test that reaches the REST layer.
 */
object TestServer {
    private val baseUrl: String by lazy { StubServer.start().also { System.setProperty("api.host", it) } }

    fun start(context: Context = RuntimeEnvironment.getApplication()): String {
        val url = baseUrl
        EnvironmentHolder.storeEnvironment(Environment.RELEASE)
        SharedPrefsProvider.initialize(context)
        AppDependencies.instance.init(context.cacheDir)
        return url
    }

    /**
     * Also points the geo SDK at the stand-in server (as the start does) and drops the SDK's process-wide instances that
     * an earlier test's Application made (one JVM runs every test), so that the SDK starts afresh on this test's Application.
     */
    fun startGeoSdk(context: Context = RuntimeEnvironment.getApplication()): String {
        for (singleton in listOf(com.lorveria.ProximityManager::class.java, location.BaseLocationManager::class.java)) {
            singleton.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        AppRunner.startServer()
        return start(context)
    }

    /** The stand-in server's answer to a URL, as text. */
    fun read(url: String): String = java.net.URL(url).readText()

    /** Runs the main looper (where view model callbacks arrive) until done() holds. */
    fun awaitMain(timeoutMs: Long = 15_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "Timed out waiting for the main looper" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /**
     * Starts a view model call with success and error callbacks and waits for the first of them.
     */
    fun <T> awaitResult(start: (onSuccess: (T) -> Unit, onError: (Throwable) -> Unit) -> Unit): Result<T> {
        var result: Result<T>? = null
        start({ if (result == null) result = Result.success(it) }, { if (result == null) result = Result.failure(it) })
        awaitMain { result != null }
        return result!!
    }

    /** Registers a new account through the app's account presenter; the session is then stored. */
    fun registerNewAccount(): AccountEntity {
        val name = "cook" + System.nanoTime() % 1_000_000_000
        return awaitResult<AccountEntity> { ok, ko ->
            PresenterLocator.getAccountPresenter().register(
                "$name@mail.example", "Secret-pass1", name, false, false, null, LocalDate.of(1990, 5, 14), {}, ok, ko
            )
        }.getOrThrow()
    }

    /** Gen B's managers hold their listeners weakly: the last sign-in's are kept here. */
    private var genBListeners: List<Any> = emptyList()

    /** Signs a new account up and in through Gen B's UserManager, as its sign-up and log-in screens do; returns its pseudo. */
    fun signInGenBUser(context: Context): String {
        start(context)
        val pseudo = "genb" + System.nanoTime() % 1_000_000
        val done = arrayOfNulls<Any>(2)
        val signup = object : UserManager.UserManagerListener {
            override fun onLoadSuccess(response: UserResponse) { done[0] = response }
            override fun onLoadError(error: Int) { done[0] = error }
        }
        val login = object : ThreadManager.ManagerListener<Recipe> {
            override fun onLoadSuccess(response: MarmitonResponse2<Recipe>?) { done[1] = response }
            override fun onLoadError(error: Int) { done[1] = error }
        }
        genBListeners = listOf<Any>(signup, login)
        UserManager.getInstance().postUser(context, pseudo, "Secret-pass1", "$pseudo@mail.example", signup)
        awaitMain { done[0] != null }
        UserManager.getInstance().getUser(context, pseudo, "Secret-pass1", login)
        awaitMain { done[1] != null }
        return pseudo
    }
}
