/*
 * Shows the login step of onboarding and sends the user on to the main navigation screen, either
 * through the continue button, shown only when the anonymous feature flag is on, or when
 * onProfileReady is called through OnBoardingHost. A profile store comes lazily from the provider
 * and is released in onDestroy.
 */
package com.calvifen.marmiton.androidApp.ui.onboarding

import analytics.AnalyticsScreen
import analytics.ProfileLocalStore
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.calvifen.marmiton.androidApp.ui.BaseActivity
import com.calvifen.marmiton.androidApp.ui.navigation.NavigationActivity
import com.calvifen.marmiton.shared.logic.profile.ProfileEntity
import config.FeatureFlags
import databinding.ActivityOnBoardingLoginBinding
import profile.OnBoardingHost
import provider.ProfileServiceProvider
import store.ProfileStore

class OnBoardingLoginActivity : BaseActivity(), OnBoardingHost {

    override var isActive: Boolean = false
    override fun getScreenType(): AnalyticsScreen = AnalyticsScreen.LOGIN

    /**
     * by lazy creates the store on first access; in this class that first access is the release
     * call in onDestroy.
     */
    private val authService: ProfileStore by lazy { ProfileServiceProvider.provideStore() }
    private lateinit var binding: ActivityOnBoardingLoginBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityOnBoardingLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.continueButton.apply {
            visibility = if (FeatureFlags.ANONYMOUS_ENABLED) View.VISIBLE else View.INVISIBLE
            setOnClickListener {
                startActivity(NavigationActivity.createIntent(this@OnBoardingLoginActivity))
            }
        }

        // Runs on every onCreate, so the login screen is tracked again whenever the activity is
        // recreated, such as after rotation.
        ProfileLocalStore.trackLoginScreen()
    }

    override fun onProfileReady(profileEntity: ProfileEntity) {
        startActivity(NavigationActivity.createIntent(this))
    }

    override fun onDestroy() {
        authService.release()
        super.onDestroy()
    }

    companion object {
        fun createIntent(source: Context): Intent = Intent(source, OnBoardingLoginActivity::class.java)
    }
}
