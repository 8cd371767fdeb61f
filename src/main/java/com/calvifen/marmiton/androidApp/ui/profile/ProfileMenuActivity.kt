/*
 * Shows a logged-in user's previous carts in a list and, when a profile came in the launching
 * intent, loads that profile for tracking. In onCreate the cart loader's callbacks either fill the
 * lazily built adapter or switch the screen to its empty state, which is also shown on failure.
 * Tapping a cart opens the details screen with the current profile field and that cart's number.
 * Profile loading shows a cancelable dialog, and onDestroy cancels both loaders and the session.
 */
package com.calvifen.marmiton.androidApp.ui.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import adapter.CartAdapter
import v.ToolbarActivity as BaseActivity
import app.ui.openExternalLink
import cart.CartRepository as CartLoader
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.shared.logic.profile.ProfileEntity
import app.binding.ActivityProfileMenuBinding
import app.ui.ErrorDialogs as ErrorReporter
import app.logging2.Logger
import app.cachestrategy.FetchPolicy as LoadPolicy
import app.profile.load.ProfileLoader
import di.ServiceLocator as AppServices
import account.AccountPresenter as Session
import tracking.Screen as ScreenName
import tracking.FlyMenuTracker as Tracking

class ProfileMenuActivity : BaseActivity() {

    companion object {
        /**
         * Intent key for the profile; onCreate reads it and a successful profile load overwrites
         * it.
         */
        private const val EXTRA_PROFILE = "ProfileMenuActivity.EXTRA_PROFILE"

        /**
         * With the default null profile, onCreate's safe cast yields null and the missing-profile
         * path runs.
         */
        fun createIntent(context: Context, profile : ProfileEntity? = null): Intent {
            return Intent(context, ProfileMenuActivity::class.java)
                .putExtra(EXTRA_PROFILE, profile)
        }
    }

    override fun isLoginRequired(): Boolean {
        return true
    }

    override fun getScreen(): ScreenName {
        return ScreenName.PROFILE_MENU
    }

    private var profile : ProfileEntity? = null
    private lateinit var binding: ActivityProfileMenuBinding
    /**
     * The click lambda reads the profile field at click time, so a tap before or without a loaded
     * profile passes null to the details screen.
     */
    private val cartAdapter by lazy {
        CartAdapter(this) { cartEntity ->
            Logger.info("click on item")
            startActivity(ProfileMenuDetailsActivity.createIntent(this, profile, cartEntity.cartNumber))
        }
    }
    private val session: Session by lazy { AppServices.session() }
    private val profileLoader: ProfileLoader by lazy { AppServices.profileLoader() }
    private val cartLoader: CartLoader by lazy { AppServices.cartLoader() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityProfileMenuBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setHomeUpEnabled(true)
        title = getString(R.string.profile_home_menu)
        binding.helpButton.setOnClickListener {
            Tracking.onHelpClicked()
            openExternalLink("https://www.recipes.example/sp/aide/app-commander-faq.html")
        }

        binding.cartRecycler.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        // The three callbacks handle loading, a result list and an error. An empty list and an
        // error both show the same empty state, while a non-empty list only replaces the adapter's
        // carts.
        cartLoader.loadCarts({
            // loading
            Logger.info("Load previous cart")
        }, { carts ->
            if(carts.isEmpty()){
                binding.cartRecycler.visibility = View.GONE
                binding.emptyMessage.visibility = View.VISIBLE
                binding.helpButton.visibility = View.VISIBLE
                binding.emptyImage.visibility = View.VISIBLE
            } else {
                cartAdapter.carts = carts
            }
        }, { error ->
            Logger.error("Fail to load previous cart")
            binding.cartRecycler.visibility = View.GONE
            binding.emptyMessage.visibility = View.VISIBLE
            binding.helpButton.visibility = View.VISIBLE
            binding.emptyImage.visibility = View.VISIBLE

        })

        // If the success callback already ran, the adapter created there is the same lazy instance
        // attached here.
        binding.cartRecycler.adapter = cartAdapter


        // Start the process by checking if the user is logged in
        if(session.isLoggedIn()){
            // Load the profile only when one was passed in the intent
            profile = intent.extras?.get(EXTRA_PROFILE) as? ProfileEntity
            // Because of the safe cast, an extra of any other type also counts as missing.
            if(profile != null) {
                loadProfile()
            } else {
                onProfileMissing()
            }
        }
        Tracking.start()
    }

    /**
     * Pending loads are cancelled before the base class tears the activity down.
     */
    override fun onDestroy() {
        profileLoader.cancel()
        cartLoader.cancel()
        session.cancel()
        super.onDestroy()
    }

    private fun onLoadProfileError(throwable : Throwable) {
        ErrorReporter.showErrorDialog(this, throwable, getString(R.string.error_profile_not_load))
    }

    private fun loadProfile(){
        profileLoader.loadProfileByStrategy(LoadPolicy.CACHE_OR_ASYNC, { loading ->
            // Display the loading while the profile is loading
            if (loading) {
                // Cancelling the dialog is reported through the same error dialog as a failed
                // load.
                showLoading(onCancel = {
                    dismissDialog()
                    onLoadProfileError(Throwable("Load Profile data cancelled"))
                })
            } else {
                dismissDialog()
            }

        }, { profile ->
            // Send profile to tracking
            Tracking.setProfile(profile)
            Tracking.flush()
            // The loaded profile replaces the extra in this activity's intent. The lambda
            // parameter shadows the field, so the field keeps the value read in onCreate.
            intent.putExtra(EXTRA_PROFILE, profile)

        }, {
            onLoadProfileError(it)

        })
    }

    /**
     * Empty body: without a profile the screen shows only the carts.
     */
    private fun onProfileMissing() {
    }
}
