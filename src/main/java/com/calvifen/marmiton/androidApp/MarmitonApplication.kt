package com.calvifen.marmiton.androidApp

import android.app.Activity
import android.app.Application
import android.content.pm.ApplicationInfo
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

    /** A debuggable build shows errors' details. */
    val isDebugMode: Boolean
        get() = (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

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

        EnvironmentHolder.storeEnvironment(Environment.RELEASE)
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


        // The drawer app's lists load their pictures with Universal Image Loader.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance()
            .init(com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(this))

        // Gen B's user, signed in at the last run (its prefs and database), is signed in again and its cookbook refreshed.
        com.calvifen.marmiton.base.model.manager.UserManager.getInstance().init(this)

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

    // Members that the drawer app's screens (com.calvifen.marmiton.activities, fragment, old, task, util...) call.
    private var drawerAppUser: com.calvifen.marmiton.`object`.MarmitonUser? = null
    private var signInListener: java.lang.ref.WeakReference<com.calvifen.marmiton.util.AuthentificationSuccessListener>? = null
    private val requestQueue: com.android.volley.RequestQueue by lazy { com.android.volley.toolbox.Volley.newRequestQueue(this) }
    var isBatchEnable = false
    var isAppsFlyerEnable = false

    /** The user signed in on the drawer app's sign-in screen (named so since Context.getUser() exists). */
    fun getUser_2(): com.calvifen.marmiton.`object`.MarmitonUser? = drawerAppUser

    /** Signs the user in (or out with null); a pending startSignInActivity listener learns of the sign-in. */
    fun setUser(user: com.calvifen.marmiton.`object`.MarmitonUser?) {
        drawerAppUser = user
        if (user != null) {
            signInListener?.get()?.onAuthentificationSucceeded()
            signInListener = null
        }
    }

    fun isAuthenticate(): Boolean = drawerAppUser != null

    /** Opens the sign-in screen; a listener (an AuthentificationSuccessListener) is told once the user signed in. */
    fun startSignInActivity(activity: Activity, listener: Any?) {
        signInListener = (listener as? com.calvifen.marmiton.util.AuthentificationSuccessListener)?.let { java.lang.ref.WeakReference(it) }
        activity.startActivity(android.content.Intent(activity, com.calvifen.marmiton.activities.SignInActivity::class.java))
    }

    fun <T> addToRequestQueue(request: com.android.volley.Request<T>) {
        requestQueue.add(request)
    }

    fun <T> addToRequestQueue(request: com.android.volley.Request<T>, shouldCache: Boolean) {
        request.setShouldCache(shouldCache)
        requestQueue.add(request)
    }

    fun <T> addToRequestQueue(request: com.android.volley.Request<T>, tag: String) {
        request.tag = tag
        requestQueue.add(request)
    }

    /** The last known location (for the ads), when the location permission is granted. */
    fun getLocation(): android.location.Location? {
        if (checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != android.content.pm.PackageManager.PERMISSION_GRANTED) return null
        val manager = getSystemService(LOCATION_SERVICE) as? android.location.LocationManager ?: return null
        return manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
    }

    fun getRegistrationId(): String = com.google.android.gcm.GCMRegistrar.getRegistrationId(this)

    /** Sends the push topics chosen on the settings screen, with this device's registration id, to the push server. */
    fun sendNotificationInformation() {
        val prefs = getSharedPreferences("com.calvifen.marmiton", MODE_PRIVATE)
        val topics = resources.getStringArray(com.calvifen.marmiton.activities.R.array.notification_keys)
            .associateWith { prefs.getBoolean(it, true) }
        val url = com.calvifen.marmiton.util.UrlGenerator.getNotificationSettings(getRegistrationId(), drawerAppUser?.pseudo, topics)
        Thread {
            try {
                (url.openConnection() as java.net.HttpURLConnection).run { inputStream.close(); disconnect() }
            } catch (e: java.io.IOException) {
                android.util.Log.w("MarmitonApplication", "Push settings not sent: " + e.message)
            }
        }.start()
    }

    companion object {
        init {
            // Gen B's recipe page keeps each picture's index in the tag of the view that Glide loads it into: Glide (3.x)
            // keeps its request under this id instead, once per process.
            com.bumptech.glide.request.target.ViewTarget.setTagId(com.calvifen.marmiton.base.R.id.glide_tag)
        }

        /** Recipes in the signed-in user's cookbook, as the last cookbook call counted them (0 before one has). */
        @JvmField var cookbookRecipesCount: Int? = 0
        /** When the schemizer last ran. */
        @JvmField var lastSchemizerCall: java.util.Date? = null
        @JvmField var sAdvertisingId: String? = null
        /**
         * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
         */
        @JvmStatic
        lateinit var instance: MarmitonApplication
            private set
    }
}
