package com.calvifen.marmiton.androidApp

import android.app.Activity
import android.app.Application
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.lifecycleScope
import app.ads2.AdLoader
import app.ads2.WelredorManager
import app.ads2.TaboolaManager
import app.ads3.AdMaxInitializer
import app.ads4.OguryAds
import core.Environment
import app.core.EnvironmentHolder
import coroutines.AppDependencies
import app.logging2.LogSink
import app.logging2.Logger
import app.prefs.SharedPrefsProvider
import app.ui.ActivityLifecycleAdapter
import com.calvifen.marmiton.androidApp.ui.BaseActivity
import com.calvifen.marmiton.androidApp.ui.SplashscreenActivity
import consent.DidomiHelper
import io.didomi.sdk.Didomi
import io.didomi.sdk.Log
import io.didomi.sdk.events.ConsentChangedEvent
import io.didomi.sdk.events.EventListener
import kotlinx.coroutines.flow.catch
import adconsent.AdsConsentManager
import selnovan.SelnoVanManager
import tracking.AnalyticsDispatcher

class MarmitonApplication : Application() {
    var sessionStart = 0L
    var flag = false

    override fun onCreate() {
        super.onCreate()

        // Set first so anything reading MarmitonApplication.instance during the setup below finds
        // it assigned.
        instance = this

        // Installed before the SDK setup below, so their log calls already go to the Didomi Log
        // methods.
        Logger.instance.setSink(object : LogSink {
            override fun verbose(message: String) {
                Log.v(message)
            }
            override fun debug(message: String) {
                Log.d(message)
            }
            override fun info(message: String) {
                Log.i(message)
            }
            override fun warn(message: String, throwable: Throwable?) {
                Log.w(message, throwable)
            }
            override fun error(message: String, throwable: Throwable?) {
                Log.e(message, throwable)
            }
        })

        EnvironmentHolder.setEnvironment(Environment.RELEASE)
        AppDependencies.instance.init(cacheDir)
        SharedPrefsProvider.initialize(this)

        // Ad, tracking and consent-dependent SDKs start only once Didomi reports ready. The
        // consent listener is added inside this block, so it is registered only after that point.
        Didomi.getInstance().onReady {
            val initSdks: () -> Unit = {
                AdLoader.instance.initializeMobileAds(this)
                TaboolaManager.init()
                AnalyticsDispatcher.initTrackers(this)
                OguryAds.instance.initOgury(this)
                SelnoVanManager.init(this)
                AdsConsentManager.initialize(this)
                WelredorManager.instance.initialize(this)
                AdMaxInitializer.instance.initialize(this)
                Didomi.getInstance().addEventListener(object : EventListener() {
                    // Each consent change re-runs initialization so the SDKs pick up the new
                    // consent state. AdLoader gets initialize() here, not initializeMobileAds(),
                    // and SelnoVanManager gets activate(), not init().
                    override fun consentChanged(event: ConsentChangedEvent) {
                        AdLoader.instance.initialize(this@MarmitonApplication)
                        AnalyticsDispatcher.initTrackers(this@MarmitonApplication)
                        TaboolaManager.init()
                        OguryAds.instance.initOgury(this@MarmitonApplication)
                        SelnoVanManager.activate(this@MarmitonApplication)
                        AdsConsentManager.onConsentChanged(this@MarmitonApplication)
                        WelredorManager.instance.initialize(this@MarmitonApplication)
                        AdMaxInitializer.instance.initialize(this@MarmitonApplication)
                    }
                })
            }
            initSdks()
        }

        DidomiHelper.instance.initialize(this)

        // Try to show an interstitial whenever an app activity (other than the splash) is resumed
        this@MarmitonApplication
            .registerActivityLifecycleCallbacks(object : ActivityLifecycleAdapter() {
                override fun onActivityResumed(activity: Activity) {
                    if (activity is SplashscreenActivity) return

                    // The AppCompatActivity check is what lets the cast below hold; lifecycleScope
                    // needs it.
                    val canActivityShowAds = activity.localClassName.contains("com.calvifen.marmiton") && activity is AppCompatActivity

                    if (!canActivityShowAds) return

                    (activity as AppCompatActivity).lifecycleScope.launchWhenResumed {

                        // "!= false" also lets through activities that are not BaseActivity (null
                        // result). A BaseActivity passes only when isNavigationAllowed() returns
                        // true.
                        if ((activity as? BaseActivity)?.isNavigationAllowed() != false) {
                            // A load failure is logged and dropped, so nothing is shown; every ad
                            // the flow emits is shown.
                            AdLoader.instance.loadInterstitialAd(activity)
                                .catch { throwable ->
                                    Log.w("[INTERSTITIAL] failed to load interstitial", throwable)
                                }
                                .collect { ad ->
                                    Log.d("[INTERSTITIAL] load OK interstitial")
                                    ad.show(activity)
                                }
                        }
                    }
                }
            })


        // Disable Dark Mode
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
    }


    // Members that the older Java screens (com.calvifen.marmiton.base, home, recipe, ui) call.
    var isApplicationLaunched = false
    var isApplicationInBackground = false

    val versionName: String
        get() = packageManager.getPackageInfo(packageName, 0).versionName ?: ""

    val adController: com.calvifen.marmiton.base.helper.AATKitWrapper by lazy {
        com.calvifen.marmiton.base.helper.AATKitWrapper(this).also {
            com.intentsoftware.addapptr.AATKit.init(this, it)
            it.createPlacements()
        }
    }

    val defaultTracker: com.google.android.gms.analytics.Tracker by lazy {
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).newTracker(getString(com.calvifen.marmiton.base.R.string.ga_trackingId))
    }

    val opsTracker: com.google.android.gms.analytics.Tracker by lazy {
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).newTracker(getString(com.calvifen.marmiton.base.R.string.ga_ops_trackingId))
    }

    /** Reads the advertising id off the main thread, for the ad calls that send it. */
    class BackgroundInitTask : android.os.AsyncTask<android.content.Context, Void, Void>() {
        @Deprecated("AsyncTask")
        override fun doInBackground(vararg params: android.content.Context): Void? {
            try {
                sAdvertisingId = com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(params[0]).id
            } catch (e: Exception) {
                android.util.Log.d("BackgroundInitTask", "No advertising id: " + e.message)
            }
            return null
        }
    }

    companion object {
        /** Recipes in the signed-in user's cookbook, as the last cookbook call counted them. */
        @JvmField var cookbookRecipesCount: Int? = null
        /** When the schemizer last ran. */
        @JvmField var lastSchemizerCall: java.util.Date? = null
        @JvmField var sAdvertisingId: String? = null
        /**
         * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
         */
        lateinit var instance: MarmitonApplication
            private set
    }
}
