/*
 * Shows the home feed as a list with a public and a custom tab. It loads blocks through the home
 * view model and filters them before the adapter draws them. Each load goes through loadHomeData,
 * which cancels the previous load, works out a location key, then asks adsSession for public or
 * personalized blocks. Results return to onHomeData, which drops stale or unwanted blocks, sends
 * tracking and pulls out a sticky ad shown under the list. The selected tab is kept in shared
 * preferences and restored with the view. A location prompt, run as a suspended coroutine, chains
 * dialogs and the permission request, then reloads with the outcome.
 */
package home

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.ads2.AdLoader
import app.ads2.AdSettings
import app.core.PresenterLocator
import app.home.HomeViewModel
import app.prefs.SharedPrefsProvider
import app.consent.ConsentPreferences
import app.ui.ErrorDialogs
import app.ui.PermissionRationale
import app.ui.FragmentBuilder
import app.ui.hasLocationPermission
import app.ui.openExternalLink
import app.binding.HomeFragmentBinding
import app.binding.LocationPermissionDialogBinding
import ads.AdType
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.androidApp.ui.auth.LoginActivity
import com.calvifen.marmiton.androidApp.ui.auth.RegistrationActivity
import com.calvifen.marmiton.androidApp.ui.navigation.NavigationActivity
import com.calvifen.marmiton.androidApp.ui.navigation.NavigationPageFragment
import com.calvifen.marmiton.androidApp.ui.profile.ProfileDietPrefActivity
import com.calvifen.marmiton.androidApp.ui.recipe.RecipeActivity
import com.calvifen.marmiton.androidApp.ui.recipe.RecipesListActivity
import com.calvifen.marmiton.shared.logic.home.HomeBlockEntity
import com.calvifen.marmiton.shared.logic.recipe.RecipeEntity
import com.calvifen.marmiton.shared.logic.recipe.RecipeSelectionEntity
import com.calvifen.marmiton.shared.logic.recipe.RecipeSummaryEntity
import consent.AdProvider
import consent.ConsentChecker
import consent.ConsentPurpose
import consent.DidomiHelper
import cache.CacheAwareWrapper
import home.HomeAdapter.HomeTab
import io.didomi.sdk.Log
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import selnovan.SelnoVanManager
import tracking.AnalyticsDispatcher
import tracking.Screen
import unnamed.openAppSettings

class HomeFragment : NavigationPageFragment() {
    companion object {
        private const val REQUEST_CODE_HOME = "HomeFragment.REQUEST_CODE_HOME"
        /**
         * Key under which the selected tab's getScreen() value is stored; onViewCreated matches it
         * back against HomeTab.entries.
         */
        private const val PREFS_HOME_TAB = "HomeFragment.PREFS_HOME_TAB"

        fun createFragment(): HomeFragment {
            return FragmentBuilder.of(HomeFragment()).build()
        }
    }

    /**
     * Derived from the adapter's current tab, so reading it creates the lazy presenter and needs
     * an attached context.
     */
    override val pageType: Screen
        get() =
            when (presenter.tab) {
                HomeTab.CUSTOM -> Screen.HOME_CUSTOM
                else -> Screen.HOME_PUBLIC
            }

    private lateinit var permissionsRequestLauncher: ActivityResultLauncher<String>

    private val accountPresenter by lazy {
        PresenterLocator.accountPresenter
    }
    /**
     * Created lazily because it needs requireContext(); every adapter event is routed back to a
     * method of this fragment.
     */
    private val presenter by lazy {
        HomeAdapter(
            requireContext(),
            onTabSelected = ::onTabSelected,
            onRecipeClicked = ::openRecipe,
            onAdClicked = ::onAdClicked,
            onLoginClicked = ::openLogin,
            onRegisterClicked = ::openRegistration,
            onAskForLocationClicked = ::promptLocation,
            onAddRecipeInBookClicked = ::openSearch,
            onSelectionClicked = ::openRecipesList,
            onDietPreferenceClicked = ::openProfileDiet,
            onUtensilClicked = ::openUtensil,
        )
    }
    private val prefsService by lazy { PresenterLocator.preferenceManager }

    private lateinit var binding: HomeFragmentBinding
    /**
     * Set on attach and cleared on detach; while null, loadHomeData still runs but no blocks are
     * requested.
     */
    private var adsSession: HomeViewModel? = null
    /**
     * Only one load runs at a time: loadHomeData cancels this job before starting a new one.
     */
    private var loadJob: Job? = null
    /**
     * Resumes the location prompt's suspended coroutine once the system permission dialog answers,
     * via afterLocationPermissionRequest.
     */
    private var locationCallback: ((Boolean) -> Unit)? = null

    private var currentTabIndex = 3

    override fun onAttach(context: Context) {
        super.onAttach(context)
        adsSession = PresenterLocator.homePresenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate because activity-result launchers must be registered before the
        // fragment is started.
        permissionsRequestLauncher =
            registerForActivityResult(ActivityResultContracts.RequestPermission()) {
                afterLocationPermissionRequest(it)
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        binding = HomeFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = presenter
        }
        presenter.showTabsOnly()
        // Restores the last tab by comparing each tab's screen with the stored value; a missing or
        // unknown value falls back to PUBLIC.
        presenter.setTab(
            HomeTab.entries.firstOrNull { it.getScreen() == SharedPrefsProvider.read(PREFS_HOME_TAB) }
                ?: HomeTab.PUBLIC)

        binding.swipeRefresh.setOnRefreshListener { onRefresh() }
    }

    override fun onResume() {
        super.onResume()
        // Only the public tab refreshes on every resume, always without a location lookup; the
        // custom tab reloads on tab selection, pull-to-refresh or returning screens.
        if (presenter.tab == HomeTab.PUBLIC) {
            loadHomeData(isPulledToRefresh = false, locationAllowed = false)
        }
    }

    override fun onDestroy() {
        // Both teardown paths cancel the view model's work, so a reply that arrives late does not
        // reach a destroyed fragment.
        adsSession?.cancel()
        accountPresenter.close()
        super.onDestroy()
    }

    override fun onDetach() {
        adsSession?.cancel()
        adsSession = null
        super.onDetach()
    }

    private fun reloadHome() {
        // A logged-out user sees the footer with the login and register entries; a logged-in user
        // sees only the tabs.
        if (accountPresenter.isLoggedIn()) {
            presenter.showTabsOnly()
        } else {
            presenter.showTabsAndFooter()
        }

        loadHomeData(isPulledToRefresh = false, locationAllowed = false)
    }

    private fun showLocationPrompt() {
        // Marked before the dialog appears, so onTabSelected does not open the automatic prompt a
        // second time.
        ConsentPreferences.markPromptShown(true)
        lifecycleScope.launch {
            // The coroutine waits until a permission outcome is known, then reloads with that
            // outcome as locationAllowed.
            val locationAllowed =
                suspendCoroutine { continuation ->
                    if (context?.hasLocationPermission() == true) {
                        continuation.resume(true)
                    } else {
                        AlertDialog
                            .Builder(requireContext())
                            .setOnDismissListener {
                                // Stored before the checks below so the permission launcher's
                                // result, delivered later to afterLocationPermissionRequest, can
                                // resume this coroutine.
                                locationCallback =
                                    { continuation.resume(it) }
                                if (context?.hasLocationPermission() == true) {
                                    continuation.resume(true)
                                } else {
                                    val isPermanentlyDenied =
                                        PermissionRationale.isPermanentlyDenied(
                                            requireActivity(),
                                            Manifest.permission.ACCESS_FINE_LOCATION,
                                        )
                                    // When the system dialog can no longer appear, the user is
                                    // sent to app settings instead; closing this dialog resumes
                                    // with whatever permission is held at that moment.
                                    if (isPermanentlyDenied) {
                                        AlertDialog
                                            .Builder(requireContext())
                                            .setTitle(R.string.location_permission_title)
                                            .setMessage(R.string.location_permission_noRationale_message)
                                            .setNegativeButton(R.string.cancel, null)
                                            .setOnDismissListener {
                                                continuation.resume(context?.hasLocationPermission() == true)
                                            }
                                            .setPositiveButton(R.string.location_permission_settings) { _, _ ->
                                                openAppSettings(requireContext())
                                            }.create()
                                            .show()
                                    } else {
                                        permissionsRequestLauncher.launch(
                                            Manifest.permission.ACCESS_FINE_LOCATION,
                                        )
                                    }
                                }
                            }
                            .create()
                            .apply {
                                val binding = LocationPermissionDialogBinding.inflate(this@HomeFragment.layoutInflater)
                                // Lets links inside the explanation text be tapped.
                                binding.text.movementMethod = LinkMovementMethod.getInstance()
                                // The continue button only dismisses the dialog; the dismiss
                                // listener above carries the actual permission flow.
                                binding.continueButton.setOnClickListener { dismiss() }
                                setView(binding.root)
                                show()
                            }
                    }
                }
            loadHomeData(
                isPulledToRefresh = false,
                locationAllowed = locationAllowed,
            )
        }
    }

    private fun loadHomeData(
        isPulledToRefresh: Boolean,
        locationAllowed: Boolean,
    ) {
        val homeTab = presenter.tab
        // Personalized blocks need a logged-in account, so a logged-out custom tab only stops the
        // refresh spinner and shows the login footer.
        if (homeTab == HomeTab.CUSTOM && !accountPresenter.isLoggedIn()) {
            binding.swipeRefresh.isRefreshing = false
            presenter.showTabsAndFooter()
            return
        }

        loadJob?.cancel()
        loadJob =
            lifecycleScope.launch {
                // Invoked by hand before the location lookup, which can take a while, so the
                // placeholder shows at once.
                onLoadingChanged(true)

                val locationKey =
                    if (!locationAllowed || !ConsentChecker.isVendorEnabled(AdProvider.SELNOVAN)) {
                        prefsService.getDepartmentNumber()
                    } else {
                        SelnoVanManager.checkLocationPermission(requireActivity())

                        SelnoVanManager.getDepartmentSuspend(requireContext(), 15000)
                            ?: onLocationLoadFailed()
                    }

                when (homeTab) {
                    // The public tab ignores locationKey; only the personalized request uses it as
                    // placeId.
                    HomeTab.PUBLIC -> {
                        adsSession
                            ?.loadHomeBlocks(
                                isPulledToRefresh = isPulledToRefresh,
                                onLoading = ::onLoadingChanged,
                                onData = { data, params, trackingParams ->
                                    onHomeData(homeTab, data, params, trackingParams)
                                },
                                onError = ::onHomeError,
                            )
                    }

                    HomeTab.CUSTOM -> {
                        // A failure to read consent is logged and treated as no disabled purposes,
                        // so the personalized load still goes ahead.
                        val disabledPurposes =
                            try {
                                DidomiHelper.getDisabledPurposes()
                            } catch (e: Exception) {
                                Log.e("Fail to get disabled purposes", e)
                                emptySet()
                            }

                        adsSession
                            ?.loadPersonalizedHomeBlocks(
                                isPulledToRefresh = isPulledToRefresh,
                                userId = "0000",
                                placeId = locationKey,
                                didomiPurposes = disabledPurposes,
                                onLoading = ::onLoadingChanged,
                                onData = { data, params, trackingParams ->
                                    onHomeData(homeTab, data, params, trackingParams)
                                },
                                onError = ::onHomeError,
                            )
                    }
                }
            }
    }

    private fun onLoadingChanged(it: Boolean) {
        // On start the spacer placeholder shows only when the swipe spinner is not already
        // visible, so a pull-to-refresh keeps the current list on screen.
        if (it) {
            if (!binding.swipeRefresh.isRefreshing) {
                presenter.showTabsAndSpacer()
            }
        } else {
            binding.swipeRefresh.isRefreshing = false
            presenter.rebindSpacers()
        }
    }

    private fun onHomeError(it: Throwable) {
        Log.e("Fail to load home data", it)
        // Shows a toast built from the error, with the default home message given as fallback
        // text.
        ErrorDialogs.showErrorToast(requireContext(), it, getString(R.string.home_default_error))
    }

    private fun onHomeData(
        homeTab: HomeTab,
        data: CacheAwareWrapper<List<HomeBlockEntity>>,
        trackingPageParams: Map<String, Any>?,
        trackingVendorParams: Map<String, Any>?,
    ) {
        val homeBlocks = data.data
        // Ads show only for freshly loaded data: a reply from cache or a global ad switch turned
        // off disables both inline and sticky ads.
        val adsEnabled = !data.fromCache && AdSettings.isEnabled()

        // Results for a tab that is no longer selected are dropped
        if (homeTab != presenter.tab) {
            return
        }

        // Inline ads are removed when ads are off, and sticky ones always, since the sticky ad is
        // drawn in its own container. The location request block is removed once permission is
        // granted or the SELNOVAN vendor lacks consent. For example, fresh data [non-sticky Ad,
        // other block, sticky Ad] leaves [non-sticky Ad, other block]; the same data from cache
        // leaves [other block].
        val noAds =
            homeBlocks.filterNot {
                when (it) {
                    is HomeBlockEntity.Ad -> !adsEnabled || it.sticky
                    is HomeBlockEntity.AskForLocation -> {
                        val hasLocationPermission =
                            ContextCompat.checkSelfPermission(
                                requireContext(),
                                Manifest.permission.ACCESS_FINE_LOCATION,
                            ) == PackageManager.PERMISSION_GRANTED
                        hasLocationPermission || !ConsentChecker.isVendorEnabled(AdProvider.SELNOVAN)
                    }
                    else -> false
                }
            }

        // Tracking fires only when the reply carries page parameters; the vendor parameters are
        // not used here.
        if (!trackingPageParams.isNullOrEmpty()) {
            when (homeTab) {
                HomeTab.PUBLIC -> {
                    AnalyticsDispatcher.setHomePublicParams(trackingPageParams)
                    AnalyticsDispatcher.trackHomePublicView(trackingPageParams)
                }
                HomeTab.CUSTOM -> {
                    AnalyticsDispatcher.setHomeCustomParams(trackingPageParams)
                    AnalyticsDispatcher.trackHomeCustomView(trackingPageParams)
                }
            }
        }

        if (adsEnabled) {
            // Only the first sticky ad is shown, even if the reply holds several.
            val stickyAd = homeBlocks.firstOrNull { it is HomeBlockEntity.Ad && it.sticky }
            showStickyAd(stickyAd as? HomeBlockEntity.Ad)
        }

        // pageType is read again here and reflects the tab checked above.
        presenter.setBlocks(noAds, pageType)
    }

    private fun showStickyAd(stickyAd: HomeBlockEntity.Ad?) {
        stickyAd ?: return
        // An ad unit name that AdType does not recognize shows no sticky ad.
        val adType = AdType.fromName(stickyAd.adUnit) ?: return
        // Loading is tied to the resumed state, and load errors are only logged, so a failed
        // banner leaves the list unpadded.
        lifecycleScope.launchWhenResumed {
            AdLoader
                .loadBanner(
                    binding.stickyAdContainer,
                    adType,
                ).catch { Log.w("ERROR", it) }
                .collect { onStickyAdShown(it) }
        }
    }

    /**
     * Every banner the flow emits runs this; the padding is recomputed each time.
     */
    private fun onStickyAdShown(view: View) {
        Log.d("[ADS] sticky ads ok")
        // When the ad is displayed, the RecyclerView content will be partially hidden. Give
        // a bottom padding so we can scroll and see everything
        binding.stickyAdContainer.post { applyStickyPadding() }
    }

    private fun applyStickyPadding() {
        // Bottom padding is container height plus the default padding: a 150px banner with a 16px
        // default gives 166px.
        val padding = resources.getDimensionPixelOffset(R.dimen.rvHome_default_padding)
        binding.recyclerView.setPadding(
            binding.recyclerView.paddingLeft,
            binding.recyclerView.paddingTop,
            binding.recyclerView.paddingRight,
            binding.stickyAdContainer.height + padding,
        )
    }

    private fun onAdClicked(banner: HomeBlockEntity.Ad) {
        // no-op
    }

    private fun afterLocationPermissionRequest(isGranted: Boolean) {
        // The launcher's granted flag is ignored and permission is read again from the context;
        // nothing happens if no prompt set a callback.
        val isAllowed = context?.hasLocationPermission() == true
        locationCallback?.invoke(isAllowed)
    }

    private fun openSearch() {
        (activity as? NavigationActivity)?.selectPage(NavigationActivity.Page.SEARCH)
    }

    private fun promptLocation() {
        // Called from the adapter's location block, this skips the once-only and consent checks in
        // onTabSelected.
        showLocationPrompt()
    }

    private fun openProfileDiet() {
        // The profile-completion click is tracked before leaving for the diet profile.
        AnalyticsDispatcher.trackProfileCompleteClick(pageType)
        startForResult(
            ProfileDietPrefActivity.createIntent(requireContext()),
            requestCode = REQUEST_CODE_HOME,
        ) {
            // Reloads as a pull-to-refresh, without location, when the diet profile screen
            // returns.
            loadHomeData(true, false)
        }
    }

    private fun onTabSelected(homeTab: HomeTab) {
        // loadHomeData reads presenter.tab, so it needs the adapter to have switched tabs before
        // this callback runs.
        loadHomeData(isPulledToRefresh = false, locationAllowed = false)

        SharedPrefsProvider.write(PREFS_HOME_TAB, homeTab.getScreen())

        // If on custom tab, and logged-in, ask for location tracking
        if (homeTab == HomeTab.CUSTOM && accountPresenter.isLoggedIn() && !ConsentPreferences.isPromptShown()) {
            val isPermissionNotGranted =
                ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION,
                ) != PackageManager.PERMISSION_GRANTED

            if (isPermissionNotGranted) {
                if (ConsentChecker.isPurposeEnabled(ConsentPurpose.GEOLOCATION_AD) &&
                    ConsentChecker.isPurposeEnabled(ConsentPurpose.GEOLOCATION_MARKETING)
                ) {
                    showLocationPrompt()
                }
            }
        }
    }

    private fun openLogin() {
        startForResult(
            LoginActivity.newIntent(requireContext()),
            REQUEST_CODE_HOME,
        ) {
            // Reloading after login or registration swaps the footer for the tabs-only header and
            // reloads the current tab.
            reloadHome()
        }
    }

    private fun openRegistration() {
        startForResult(
            RegistrationActivity.createIntent(requireContext()),
            REQUEST_CODE_HOME,
        ) {
            reloadHome()
        }
    }

    private fun openRecipe(recipe: RecipeSummaryEntity) {
        startActivity(RecipeActivity.createIntent(requireContext(), recipe))
    }

    private fun openRecipesList(selection: RecipeSelectionEntity) {
        startActivity(RecipesListActivity.fromSelection(requireContext(), selection))
    }

    private fun openUtensil(utensil: RecipeEntity.UtensilEntity) {
        // A utensil without a URL does nothing when clicked.
        utensil.url?.let { requireContext().openExternalLink(it) }
    }

    private fun onRefresh() {
        // Pull-to-refresh is the one load path that permits a device location lookup without going
        // through the prompt.
        loadHomeData(true, true)
    }

    /**
     * Shows an error dialog and returns the stored department number as a fallback key, which
     * itself may be null.
     */
    private fun onLocationLoadFailed(): String? {
        AlertDialog
            .Builder(requireContext())
            .setTitle(R.string.home_ask_for_location_error_title)
            .setMessage(R.string.home_ask_for_location_error)
            .setPositiveButton(android.R.string.ok, null)
            .create()
            .show()

        return prefsService.getDepartmentNumber()
    }
}
