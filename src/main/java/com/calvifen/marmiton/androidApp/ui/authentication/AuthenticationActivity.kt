/*
 * Hosts the login and registration fragments in a pager that cannot be swiped, with a tab strip
 * above it. The launching intent picks the starting tab through an enum extra and falls back to
 * login. The analytics screen for that starting tab is tracked once, during setup. A fragment
 * reports success through the AuthListener callback, which sends the profile back as the activity
 * result and closes the screen.
 */
package com.calvifen.marmiton.androidApp.ui.authentication

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.viewpager2.adapter.FragmentStateAdapter
import session.AnalyticsScreen
import session.ProfileLocalStore
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.androidApp.ui.ProfileResult
import com.calvifen.marmiton.shared.logic.profile.ProfileEntity
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import databinding.ActivityAuthenticationBinding
import base.BaseFragment
import base.BaseProfileActivity
import auth.AuthListener

class AuthenticationActivity : BaseProfileActivity(), AuthListener {

    companion object {
        /**
         * With no tab extra, the screen opens on login because initialTab falls back to LOGIN.
         */
        fun createIntent(context: Context) = Intent(context, AuthenticationActivity::class.java)

        fun createLoginIntent(context: Context) =
            createIntent(context).putExtra(EXTRA_TAB, Tab.LOGIN)

        fun createRegisterIntent(context: Context) =
            createIntent(context).putExtra(EXTRA_TAB, Tab.REGISTER)
    }
    private lateinit var binding: ActivityAuthenticationBinding

    /**
     * Each tab pairs its label with a factory, so the pager builds a new fragment whenever the
     * adapter asks for that position.
     */
    private enum class Tab(
        val labelRes: Int,
        val fragmentFactory: () -> BaseFragment,
    ) {
        LOGIN(R.string.authentication_tab_login, { LoginFragment() }),
        REGISTER(R.string.authentication_tab_registration, { RegisterFragment() }),
    }

    /**
     * The order here fixes the pager positions, 0 for login and 1 for register; configureTab, the
     * adapter and currentScreen all index into this list.
     */
    private val tabs = listOf(Tab.LOGIN, Tab.REGISTER)

    private val initialTab by lazy {
        // The enum travels as a Serializable extra; if it is missing or is not a Tab, the screen
        // starts on LOGIN.
        intent.extras?.get(EXTRA_TAB) as? Tab ?: Tab.LOGIN
    }

    private var loginRequested = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAuthenticationBinding.inflate(layoutInflater).also { setContentView(it.root) }
        setTitle("")
        showHomeAsUp(true)
        setupViewPager()
    }

    private fun setupViewPager() {
        // With swiping turned off, only a tab tap or code can change the page.
        binding.viewPager.isUserInputEnabled = false
        binding.viewPager.adapter = PagerAdapter()
        TabLayoutMediator(binding.tabLayout, binding.viewPager, ::configureTab).attach()
        // The mediator is attached first so the tabs stay in sync with the page; for example, a
        // register intent gives index 1.
        binding.viewPager.currentItem = tabs.indexOf(initialTab)
        when (initialTab) {
            Tab.LOGIN -> ProfileLocalStore.trackLoginScreen()
            Tab.REGISTER -> ProfileLocalStore.trackRegisterScreen()
        }
    }

    private fun configureTab(tab: TabLayout.Tab, position: Int) {
        tab.text = getString(tabs[position].labelRes)
    }

    /**
     * The profile is added to the launching intent to form the result, then the screen is
     * finished.
     */
    override fun onAuthenticated(profileEntity: ProfileEntity) {
        setResult(RESULT_OK, ProfileResult.withProfile(intent, profileEntity))
        finish()
    }

    override fun isLoginRequested(): Boolean {
        return loginRequested
    }

    override fun currentScreen(): AnalyticsScreen {
        // The current page index maps back through tabs; any tab other than LOGIN reports
        // REGISTER.
        val tab = tabs[binding.viewPager.currentItem]
        return if (tab == Tab.LOGIN)
            AnalyticsScreen.LOGIN
        else
            AnalyticsScreen.REGISTER
    }

    private inner class PagerAdapter : FragmentStateAdapter(this@AuthenticationActivity) {
        override fun getItemCount(): Int {
            return tabs.size
        }

        override fun createFragment(position: Int): BaseFragment {
            return tabs[position].fragmentFactory()
        }
    }

}

private const val EXTRA_TAB = "AuthenticationActivity.EXTRA_TAB"
