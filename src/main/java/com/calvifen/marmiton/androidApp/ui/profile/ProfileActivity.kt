/*
 * Shows the user's profile menu and sends them to sub-screens that edit parts of that profile. On
 * creation it picks a path from the login state. A logged-out user gets a disabled, empty menu. A
 * logged-in user triggers a cache-or-async load whose success callback fills the screen through
 * bindProfile. The last bound profile is held in a field that each sub-screen launch passes along,
 * and each sub-screen's result is bound again on return. Logging out, whether from the dialog or
 * after a server-type load failure, clears the account and restarts onboarding.
 */
package com.calvifen.marmiton.androidApp.ui.profile

import account.AccountPresenter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.cachestrategy.FetchPolicy
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.androidApp.ui.onboarding.OnboardingActivity
import com.calvifen.marmiton.shared.core.rest.exception.UnKnownRestException
import com.calvifen.marmiton.shared.logic.profile.ProfileEntity
import com.calvifen.marmiton.shared.logic.resources.PictureUrlEntity
import app.core.PresenterLocator
import app.binding.ProfileActivityBinding
import unnamed.addNewTaskFlags
import app.profile.load.ProfileLoader
import network.NetworkErrorKind
import v.ToolbarActivity
import tracking.AnalyticsDispatcher
import tracking.Screen
import app.ui.ErrorDialogs
import app.ui.setPictureUrl
import app.ui.setRippleCorners

class ProfileActivity : ToolbarActivity() {

    /**
     * Resolved on first use; isLoggedIn is read again at each decision point rather than cached,
     * so every branch sees the current login state.
     */
    private val authManager: AccountPresenter by lazy {
        PresenterLocator.getAccountPresenter()
    }

    private val dataLoader: ProfileLoader by lazy {
        PresenterLocator.getProfilePresenter()
    }

    /**
     * Null until a profile is bound while logged in; the four editing sections do nothing on click
     * while it is null, because they launch only inside profile?.let.
     */
    private var profile: ProfileEntity? = null

    private lateinit var binding: ProfileActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ProfileActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setHomeUpEnabled(true)

        title = ""

        setClickListeners()

        // INVISIBLE rather than GONE keeps each indicator's layout space while the profile is
        // unknown; bindProfile later switches them to VISIBLE or GONE.
        binding.ivIndicatorDietPref.visibility = View.INVISIBLE
        binding.ivIndicatorHome.visibility = View.INVISIBLE
        binding.ivIndicatorCook.visibility = View.INVISIBLE

        binding.clInformations.setRippleCorners(
            resources.getDimension(R.dimen.profile_linear_layout_radius).toInt(), resources.getDimension(R.dimen.profile_linear_layout_radius).toInt()
        )

        // Set here so the disconnection row matches the login state before any load finishes;
        // bindProfile applies the same rule again on every bind.
        if (authManager.isLoggedIn) {
            binding.tvDisconnection.visibility = View.VISIBLE
            binding.vDividerDisconnection.visibility = View.VISIBLE
        } else {
            binding.tvDisconnection.visibility = View.GONE
            binding.vDividerDisconnection.visibility = View.GONE
        }

        if (!authManager.isLoggedIn) {
            bindProfile(null)
        } else {
            // The three lambdas receive, in order, a Boolean loading flag for the loader overlay,
            // the loaded profile, and the failure passed to the error toast.
            dataLoader.loadProfileByStrategy(
                FetchPolicy.CACHE_OR_ASYNC,
                { updateProgress(it) },
                {
                    AnalyticsDispatcher.trackProfileUpdate(it)
                    AnalyticsDispatcher.trackProfileScreenView()

                    bindProfile(it)
                },
                {
                    ErrorDialogs.showErrorToast(this, it, getString(R.string.error_profile_not_load))

                    // After a failed load the sections are disabled, and because profile stays
                    // null, their clicks would not open anything anyway.
                    setSectionEnabled(binding.tvInformations, binding.ivInformations, false)
                    setSectionEnabled(binding.tvHome, binding.ivHome, false)
                    setSectionEnabled(binding.tvDietPref, binding.ivDietPref, false)
                    setSectionEnabled(binding.tvCook, binding.ivCook, false)

                    // A server-side failure ends the session
                    val uKnownRestException = it as? UnKnownRestException
                    // The safe cast yields null for any other exception type, so only an
                    // UnKnownRestException whose type is SERVER leads to logout.
                    if (uKnownRestException?.type == NetworkErrorKind.SERVER) {
                        logout()
                    }
                }
            )
        }
    }

    /**
     * Any profile delivered through this override is rendered with the same rules as the initial
     * load.
     */
    override fun onProfileLoaded(profileEntity: ProfileEntity) {
        bindProfile(profileEntity)
    }

    override fun onDestroy() {
        // Both presenters are cleared before the base class tears down.
        dataLoader.clear()
        authManager.clear()

        super.onDestroy()
    }

    override fun getScreen(): Screen = Screen.PROFILE

    private fun setClickListeners() {
        binding.clInformations.setOnClickListener { onPersoInfoClick(it) }
        binding.clHome.setOnClickListener { onHomeInfoClick(it) }
        binding.clDietPref.setOnClickListener { onDietPrefClick(it) }
        binding.clCook.setOnClickListener { onEquipmentClick(it) }
        binding.clSettings.setOnClickListener { onSettingsClick(it) }
        binding.tvDisconnection.setOnClickListener { onLogoutClick(it) }
    }

    /**
     * Each editing handler follows this shape: when logged in, track the click, open the
     * sub-screen with the current profile, and bind the profile read back from its result; when
     * logged out, call requestLogin(true) instead.
     */
    private fun onPersoInfoClick(view: View) {
        if (authManager.isLoggedIn) {
            AnalyticsDispatcher.trackInformationsMenuClick()
            profile?.let {
                startForResult(ProfilePersoInfoActivity.createIntent(this, it), "ProfileActivity.REQUEST_CODE_PROFILE") { data ->
                    bindProfile(ProfilePersoInfoActivity.profileFromIntent(data))
                }
            }
        } else {
            requestLogin(true)
        }
    }

    private fun onHomeInfoClick(view: View) {
        if (authManager.isLoggedIn) {
            AnalyticsDispatcher.trackFoyerMenuClick()
            profile?.let {
                startForResult(ProfileHomeInfoActivity.createIntent(this, it), "ProfileActivity.REQUEST_CODE_PROFILE") { data ->
                    bindProfile(ProfileHomeInfoActivity.getProfileFromIntent(data))
                }
            }
        } else {
            requestLogin(true)
        }
    }

    private fun onDietPrefClick(view: View) {
        if (authManager.isLoggedIn) {
            AnalyticsDispatcher.trackPreferencesMenuClick()
            profile?.let {
                startForResult(ProfileDietPrefActivity.createIntent(this, it), "ProfileActivity.REQUEST_CODE_PROFILE") { data ->
                    bindProfile(ProfileDietPrefActivity.getProfile(data))
                }
            }
        } else {
            requestLogin(true)
        }
    }

    private fun onEquipmentClick(view: View) {
        if (authManager.isLoggedIn) {
            AnalyticsDispatcher.trackCuisineMenuClick()
            profile?.let {
                startForResult(ProfileEquipmentActivity.createIntent(this, it), "ProfileActivity.REQUEST_CODE_PROFILE") { data ->
                    bindProfile(ProfileEquipmentActivity.readProfile(data))
                }
            }
        } else {
            requestLogin(true)
        }
    }

    private fun onSettingsClick(view: View) {
        if (authManager.isLoggedIn) {
            // Settings is the only section that opens without a login and with a possibly null
            // profile; only the logged-in path waits for a result and rebinds it.
            startForResult(ProfileSettingsActivity.createIntent(this, profile), "ProfileActivity.REQUEST_CODE_PROFILE") { data ->
                bindProfile(ProfileSettingsActivity.getProfileFromIntent(data))
            }
        } else {
            startActivity(ProfileSettingsActivity.createIntent(this, profile))
        }
    }

    private fun onLogoutClick(view: View) {
        showLogoutDialog()
    }

    /**
     * Show disconnection dialog.
     */
    private fun showLogoutDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.profile_disconnection_title)
            .setPositiveButton(R.string.ok) { _, _ ->
                logout()
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
            .show()
    }

    // region UI

    private fun bindProfile(profileEntity: ProfileEntity?) {
        // Section enablement and the disconnection row depend on the login state alone, so they
        // update even when profileEntity is null.
        val isLogged = authManager.isLoggedIn

        setSectionEnabled(binding.tvInformations, binding.ivInformations, isLogged)
        setSectionEnabled(binding.tvHome, binding.ivHome, isLogged)
        setSectionEnabled(binding.tvDietPref, binding.ivDietPref, isLogged)
        setSectionEnabled(binding.tvCook, binding.ivCook, isLogged)

        if (isLogged) {
            binding.tvDisconnection.visibility = View.VISIBLE
            binding.vDividerDisconnection.visibility = View.VISIBLE
        } else {
            binding.tvDisconnection.visibility = View.GONE
            binding.vDividerDisconnection.visibility = View.GONE
        }

        // When this check fails, the profile field and title keep their previous values, and only
        // the indicators are reset.
        if (isLogged && profileEntity != null) {

            profile = profileEntity

            title = profileEntity.username

            // An indicator is shown when its data is missing. For example, diets being null or an
            // empty list makes the diet indicator VISIBLE, while a non-empty list hides it with
            // GONE.
            binding.ivIndicatorDietPref.visibility = if (profileEntity.dietPref.diets.isNullOrEmpty()) View.VISIBLE else View.GONE
            binding.ivIndicatorHome.visibility = if (profileEntity.home == null) View.VISIBLE else View.GONE
            binding.ivIndicatorCook.visibility = if (profileEntity.equipments.isNullOrEmpty()) View.VISIBLE else View.GONE

            // Without an avatar the header falls back to the default picture.
            showHeaderPicture(profileEntity.avatar)

        } else {
            binding.ivIndicatorDietPref.visibility = View.INVISIBLE
            binding.ivIndicatorHome.visibility = View.INVISIBLE
            binding.ivIndicatorCook.visibility = View.INVISIBLE
        }
    }

    private fun logout() {
        // Passing null to trackProfileUpdate is done before the account is logged out, and the
        // onboarding screen is then started with the flags added by addNewTaskFlags.
        AnalyticsDispatcher.trackProfileUpdate(null)
        authManager.logout()

        startActivity(OnboardingActivity.createIntent(this).addNewTaskFlags())
    }

    /**
     * Show/Hide progress bar.
     */
    private fun updateProgress(isLoading: Boolean) {
        // The drawable animation is started and stopped together with the overlay's visibility, so
        // it does not run while the loader is hidden.
        if (isLoading) {
            binding.clLoader.visibility = View.VISIBLE
            binding.mlLoader.animationDrawable.start()
        } else {
            binding.clLoader.visibility = View.GONE
            binding.mlLoader.animationDrawable.stop()
        }
    }

    private fun showHeaderPicture(headerPicture: PictureUrlEntity?) {
        val isLogged = authManager.isLoggedIn

        // Without an avatar or a login, only the default image is made visible; civHeaderPicture
        // is not touched on that path.
        if (isLogged && headerPicture != null) {

            binding.civHeaderPicture.setPictureUrl(headerPicture)
            binding.ivHeaderPictureDefault.visibility = View.INVISIBLE
        } else {
            binding.ivHeaderPictureDefault.visibility = View.VISIBLE
        }
    }

    /**
     * The label and its icon always receive the same enabled state.
     */
    private fun setSectionEnabled(section: TextView, icon: ImageView, enabled: Boolean) {
        section.isEnabled = enabled
        icon.isEnabled = enabled
    }

    // endregion

    companion object {

        /**
         * The intent carries no extras because the screen loads its own profile from the
         * presenter.
         */
        fun createIntent(context: Context) = Intent(context, ProfileActivity::class.java)

    }

}
