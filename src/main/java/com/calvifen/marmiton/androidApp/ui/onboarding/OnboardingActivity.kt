/*
 * Runs a three-page onboarding pager that logs an analytics view for each page shown. From the
 * last page, the user goes to login, registration or straight to the navigation screen. A lazily
 * created adapter builds each page from pageFactories, and the last factory wires that page's
 * register, login and skip actions back to this activity. Selecting a page toggles the previous
 * and next buttons and records the current screen, which getScreen returns. Login and registration
 * share one request code, and their result callbacks open navigation and finish this activity.
 */
package com.calvifen.marmiton.androidApp.ui.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.binding.OnboardingBinding
import consent.DidomiHelper
import tracking.AnalyticsDispatcher
import tracking.Screen
import com.calvifen.marmiton.androidApp.ui.BaseActivity
import v.ResultFragment
import com.calvifen.marmiton.androidApp.ui.auth.LoginActivity
import com.calvifen.marmiton.androidApp.ui.auth.RegistrationActivity
import com.calvifen.marmiton.androidApp.ui.navigation.NavigationActivity

/** For the short onboarding process to discover app for new clients.
A viewPager with three pages
*/
class OnboardingActivity : BaseActivity() {

    private lateinit var binding: OnboardingBinding

    override fun isNavigationAllowed() = false

    /**
     * The adapter takes its page count and order from this list, and the fragment factory in
     * onCreate calls last() to rebuild OnboardingFragment, so the community page must stay the
     * final entry.
     */
    private val pageFactories: List<() -> ResultFragment> = listOf(
        { Onboarding1Fragment.newInstance() },
        { Onboarding2Fragment.newInstance() },
        {
            OnboardingFragment.create(
                onRegisterClicked = { openRegistration() },
                onLoginClicked = { openLogin() },
                onSkipClicked = { skipOnboarding() },
            )
        }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        // The fragment manager makes the last page again (after a rotation or a restore) here, so
        // that it gets this activity's callbacks.
        supportFragmentManager.fragmentFactory = object : FragmentFactory() {
            override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
                if (className == OnboardingFragment::class.java.name) pageFactories.last()() else super.instantiate(classLoader, className)
        }
        // This comes after the factory assignment because super.onCreate restores saved fragments,
        // and the restored last page must be built by that factory.
        super.onCreate(savedInstanceState)
        binding = OnboardingBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.viewPager.adapter = pagerAdapter
        binding.viewPager.currentItem = 0
        binding.dotIndicator.setViewPager2(binding.viewPager)
        binding.tvNext.setOnClickListener { goToNextPage(it) }
        binding.tvPrevious.setOnClickListener { goToPreviousPage(it) }
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // With three pages, position 0 hides previous, and position 2 hides next because 2
                // >= 3 - 1.
                binding.tvPrevious.visibility = if (position > 0) View.VISIBLE else View.GONE
                binding.tvNext.visibility =
                    if (position >= pagerAdapter.itemCount - 1) View.GONE else View.VISIBLE
                selectStep(position)
            }
        })

        // This records the first page at creation, while the callback above records pages selected
        // later.
        selectStep(0)
    }

    private fun goToNextPage(view: View) {
        // The guard keeps the index within 0..itemCount-1, so tapping next on the last page does
        // nothing.
        if (binding.viewPager.currentItem < pagerAdapter.itemCount - 1) {
            binding.viewPager.currentItem = binding.viewPager.currentItem + 1
        }
    }

    private fun goToPreviousPage(view: View) {
        if (binding.viewPager.currentItem > 0) {
            binding.viewPager.currentItem = binding.viewPager.currentItem - 1
        }
    }

    private fun openLogin() {
        AnalyticsDispatcher.trackOnboardingConnection()
        // The callback opens navigation and calls finish(), so pressing back from navigation does
        // not return to onboarding.
        startForResult(LoginActivity.createIntent(this), REQUEST_CODE_AUTHENTICATE) {
            startActivity(NavigationActivity.createIntent(this))
            finish()
        }
    }

    private fun openRegistration() {
        AnalyticsDispatcher.trackOnboardingRegistration()
        startForResult(RegistrationActivity.createIntent(this), REQUEST_CODE_AUTHENTICATE) {
            // newAccount = true is what separates the registration outcome from the login path.
            startActivity(NavigationActivity.createIntent(this, newAccount = true))
            finish()
        }
    }

    private fun skipOnboarding() {
        AnalyticsDispatcher.trackOnboardingCommunityShow()
        startActivity(NavigationActivity.createIntent(this))
        finish()
    }

    /**
     * This stays UNKNOWN until selectStep runs, and indices outside 0..2 leave it unchanged.
     */
    private var currentStep = Screen.UNKNOWN
    private fun selectStep(step: Int) {
        when (step) {
            0 -> {
                currentStep = Screen.ONBOARDING_IDEA
                AnalyticsDispatcher.trackOnboardingIdeaView()
            }
            1 -> {
                currentStep = Screen.ONBOARDING_TIME
                AnalyticsDispatcher.trackOnboardingTimeView()
            }
            2 -> {
                currentStep = Screen.ONBOARDING_COMMUNITY
                AnalyticsDispatcher.trackOnboardingCommunityView()
            }
        }
    }

    /**
     * It is created on first access in onCreate, and that single instance serves the pager and
     * both bounds checks.
     */
    private val pagerAdapter by lazy {
        OnboardingPagerAdapter()
    }

    companion object {
        private const val REQUEST_CODE_AUTHENTICATE = "OnboardingActivity.REQUEST_CODE_AUTHENTICATE"

        fun createIntent(context: Context) = Intent(context, OnboardingActivity::class.java)
        fun newIntent(context: Context) = createIntent(context)
    }

    inner class OnboardingPagerAdapter() : FragmentStateAdapter(this@OnboardingActivity) {
        override fun getItemCount(): Int {
            return pageFactories.size
        }

        override fun createFragment(position: Int): ResultFragment {
            // Each call invokes the factory again, so a page the pager recreates is a new
            // fragment.
            return pageFactories[position].invoke()
        }

    }

    /**
     * Returns the screen of the page selected most recently.
     */
    override fun getScreen() = currentStep

    override fun onResume() {
        super.onResume()

        // This runs on every resume, and both listener methods are empty, so this activity takes
        // no action when either callback fires.
        DidomiHelper.requestNotice(this, object : DidomiHelper.RequestNoticeListener {
            override fun onNoticeSkipped() {

            }

            override fun onConsentUpdated() {

            }
        })
    }
}
