/*
 * Shows the first onboarding screen and routes the user from it to login, to the onboarding flow,
 * or, when the anonymous feature flag is on, straight to the main navigation screen. The layout is
 * inflated through view binding in onCreate, and every click listener is attached there after the
 * binding is set.
 */
package com.calvifen.marmiton.androidApp.ui.onboarding

import analytics.AnalyticsScreen
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.calvifen.marmiton.androidApp.ui.BaseActivity
import com.calvifen.marmiton.androidApp.ui.navigation.NavigationActivity
import config.FeatureFlags
import databinding.ActivityOnBoardingDispatchBinding
import session.SessionObserver

class OnBoardingDispatchActivity : BaseActivity() {

    override var isActive: Boolean = false
    override fun getScreenType(): AnalyticsScreen = AnalyticsScreen.UNKNWON

    private lateinit var binding: ActivityOnBoardingDispatchBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityOnBoardingDispatchBinding.inflate(layoutInflater)
        setContentView(binding.root)

        if (FeatureFlags.ANONYMOUS_ENABLED) {
            binding.anonymousButton.visibility = View.VISIBLE
            binding.anonymousButton.setOnClickListener {
                startActivity(NavigationActivity.createIntent(this))
                // Finishing drops this screen from the back stack, so Back from navigation does
                // not return here; the login and continue buttons keep it, so Back comes back to
                // this screen.
                finish()
            }
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            binding.anonymousButton.visibility = View.INVISIBLE
        }

        binding.loginButton.setOnClickListener {
            startActivity(OnBoardingLoginActivity.createIntent(this))
        }

        binding.continueButton.setOnClickListener {
            startActivity(OnBoardingActivity.createIntent(this))
        }

        SessionObserver.observe(this, object : SessionObserver.Listener {
            override fun onSessionOpened() {

            }

            override fun onSessionClose() {

            }
        })
    }

    companion object {
        fun createIntent(source: Context): Intent = Intent(source, OnBoardingDispatchActivity::class.java)
    }
}
