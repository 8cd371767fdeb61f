/*
 * Shows the splash layout, works out which screens to open and starts them only after at least two
 * seconds have passed. Location and department checks wait until the consent SDK reports it is
 * ready. A coroutine combines a two-second timer flow with a flow that resolves the start intents.
 * For logged-in users, the profile is loaded first, and a failed load logs the user out and falls
 * back to the logged-out path. onDestroy cancels the coroutine job and both presenters' scopes.
 */
package com.calvifen.marmiton.androidApp.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.cachestrategy.FetchPolicy
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.androidApp.ui.navigation.NavigationActivity
import com.calvifen.marmiton.androidApp.ui.onboarding.OnboardingActivity
import app.attrs.FeatureFlags
import app.core.PresenterLocator
import deeplink.DeepLinkRouter
import io.didomi.sdk.Didomi
import io.didomi.sdk.Log
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import selnovan.SelnoVanManager
import tracking.AnalyticsDispatcher
import app.consent.ConsentPreferences
import app.ui.OrientationUtils
import kotlin.coroutines.resume

class SplashscreenActivity : AppCompatActivity() {

    /**
     * Presenters are created on first read through cacheStore and repositoryStore, not when the
     * activity is built.
     */
    private val cacheLazy = lazy { PresenterLocator.getAccountPresenter() }
    private val repositoryLazy = lazy { PresenterLocator.getProfilePresenter() }
    /**
     * Declared lateinit because the early-finish path in onCreate returns before assigning it,
     * which is why onDestroy checks isInitialized.
     */
    private lateinit var job: Job

    private val cacheStore get() = cacheLazy.value
    private val repositoryStore get() = repositoryLazy.value
    /**
     * The URI is cached on first access, so later reads return the same value even if the
     * activity's intent is replaced.
     */
    private val deepLinkLazy = lazy { intent?.data }
    val deepLinkUri: Uri? get() = deepLinkLazy.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A MAIN/LAUNCHER intent on an activity that is not the task root: the app's task
        // already exists, so just close this instance.
        if (!isTaskRoot &&
            intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
            intent.action?.startsWith(Intent.ACTION_MAIN) == true
        ) {
            finish()
            return
        }

        setContentView(R.layout.splashscreen_activity)
        OrientationUtils.lockPortrait(this)

        // The location permission and department lookups run only inside the Didomi ready
        // callback.
        Didomi.getInstance().onReady {
            SelnoVanManager.checkLocationPermission(this)
            SelnoVanManager.fetchDepartment(this)
        }

        job = MainScope().launch {
            val launchTimer = flow<Boolean> {
                delay(2000)
                emit(true)
            }
            val intentTrigger = flow<List<Intent>> {
                val nextIntents = if (!cacheStore.isLoggedIn()) {
                    AnalyticsDispatcher.trackProfileUpdate(null)
                    resolveStartIntents(isLoggedIn = false)
                } else {
                    // The flow stays suspended until a profile callback resumes the continuation
                    // with the intents to start. A success keeps the session, while an error logs
                    // out and resolves as logged out.
                    suspendCancellableCoroutine<List<Intent>> { continuation ->
                        repositoryStore.loadProfileByStrategy(
                            fetchPolicy = FetchPolicy.ASYNC_OR_CACHE,
                            onStart = { },
                            onSuccess = {
                                AnalyticsDispatcher.trackProfileUpdate(it)
                                val intents = resolveStartIntents(isLoggedIn = true)
                                continuation.resume(intents)
                            },
                            onError = {
                                Log.e("Fail to get profile while splashscreen", it)
                                cacheStore.logout()
                                AnalyticsDispatcher.trackProfileUpdate(null)
                                val intents = resolveStartIntents(isLoggedIn = false)
                                continuation.resume(intents)
                            }
                        )
                    }
                }
                emit(nextIntents)
            }
            // Start the next screens once both the minimum splash delay and the intents are ready.
            launchTimer.combine(intentTrigger) { _, nextIntents: List<Intent> ->
                startActivities(nextIntents.toTypedArray())
                // The splash is finished right after the next activities are started, so it is not
                // left in the back stack.
                finish()
            }.collect()
        }
    }

    override fun onDestroy() {
        if (::job.isInitialized) {
            job.cancel()
        }
        // Reading these lazies creates the presenters even if onCreate exited early; their running
        // requests are cancelled.
        cacheStore.cancelScope()
        repositoryStore.cancelScope()
        super.onDestroy()
    }

    /**
     * A logged-in user gets the deep link intents, or navigation when the router returns null. A
     * logged-out user with onboarding pending gets onboarding, unless anonymous mode is on and a
     * deep link resolved. For example: logged out, pending, ANONYMOUS_ENABLED true and a deep link
     * resolved gives the deep link intents, and the pending flag stays set.
     */
    private fun resolveStartIntents(isLoggedIn: Boolean): List<Intent> {
        val deeplinkIntents = DeepLinkRouter.intentsFor(this, deepLinkUri)
        return when {
            isLoggedIn -> deeplinkIntents ?: listOf(NavigationActivity.createIntent(this))
            ConsentPreferences.isOnboardingPending() && (!FeatureFlags.ANONYMOUS_ENABLED || deeplinkIntents == null) -> {
                // The flag is cleared before the intent is returned, so a later resolution skips
                // this branch.
                ConsentPreferences.setOnboardingPending(false)
                listOf(OnboardingActivity.createIntent(this))
            }
            else -> {
                deeplinkIntents ?: listOf(NavigationActivity.createIntent(this))
            }
        }
    }
}
