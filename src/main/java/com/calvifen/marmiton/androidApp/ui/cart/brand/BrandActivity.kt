/*
 * Lets the user choose a location and then lists the stores near it for the user's cart. The
 * location comes from a typed address, a picked autocomplete suggestion that is geocoded, or a
 * Places lookup of the current place. The cart is loaded once in onCreate, and refreshStores does
 * nothing until it has arrived. Each way of choosing a location updates lastKnownLocation and
 * currentAddress in place, then calls refreshStores. The current-location path first goes through
 * a permission coroutine and a GPS check, which may send the user to a dialog or to settings, and
 * onResume picks the flow up again afterwards.
 */
package com.calvifen.marmiton.androidApp.ui.cart.brand

import addressui.AddressAdapter
import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import v.ToolbarActivity as BaseActivity
import cart.CartRepository
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.androidApp.component.TabsComponent
import com.calvifen.marmiton.androidApp.ui.cart.category_list.CategoryListActivity
import com.calvifen.marmiton.androidApp.ui.launchForResult
import com.calvifen.marmiton.shared.logic.CartEntity
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FindCurrentPlaceRequest
import com.google.android.libraries.places.api.net.PlacesClient
import app.binding.ActivityBrandBinding
import app.binding.LocationPermissionDialogBinding
import decoration.SpacingItemDecoration
import di.ServiceLocator as Injector
import app.ui.KeyboardHelper.hideKeyboard
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.logging2.Logger
import app.ui.PermissionRationale as PermissionHelper
import app.ui.hasLocationPermission
import unnamed.openAppSettings
import flymenu.FlyMenuRepository as StoresRepository
import storesui.StoresAdapter
import tracking.Screen as ScreenName
import tracking.FlyMenuTracker as TrackingManager
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class BrandActivity : BaseActivity() {

    private lateinit var binding: ActivityBrandBinding
    private lateinit var placesClient: PlacesClient
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    /**
     * Starts as a copy of defaultLocation, so defaultLocation itself stays untouched as a
     * fallback. Geocoding and place lookups change its latitude and longitude in place, and this
     * same object is written in onSaveInstanceState.
     */
    private lateinit var lastKnownLocation: Location
    /**
     * Asks Places only for the address and the coordinates, the two fields read in
     * requestCurrentPlace.
     */
    private lateinit var requestFindCurrentPlaceRequest: FindCurrentPlaceRequest
    /**
     * Becomes true after the first successful store lookup; from then on, switching tabs reloads
     * the list.
     */
    private var storeMode = false
    /**
     * Written by the coroutine in isLocationPermissionGranted and read in checkLocationEnabled
     * right after that coroutine starts, so a permission granted through a dialog only counts on a
     * later check.
     */
    private var gpsEnabled = false
    /**
     * Set when a permission check begins or when the user is sent to location settings; onResume
     * uses it to retry the place lookup once and then clears it.
     */
    private var waitingForGps = false
    private lateinit var permissionsRequestLauncher: ActivityResultLauncher<String>
    /**
     * Holds the resume callback of the pending permission coroutine. It stays null until the
     * explanation dialog is dismissed, so a permission result that arrives before then is ignored.
     */
    private var locationCallback: ((Boolean) -> Unit)? = null

    private lateinit var currentCart: CartEntity

    private val cartManager : StoresRepository by lazy { Injector.provideStoresRepository() }
    private val storesAdapter : StoresAdapter by lazy {
        StoresAdapter(applicationContext) { storeItem ->
            CategoryListActivity.createIntent(this, binding.tabs.selectedTab == TabsComponent.TabSide.START, storeItem, currentAddress).run {
                // Inside run, this is the Intent built above, launched under
                // REQUEST_CODE_VALIDATE. The trailing callback sets RESULT_OK for whoever started
                // this screen and then closes it.
                this@BrandActivity.launchForResult(
                    this,
                    REQUEST_CODE_VALIDATE
                ) {
                    this@BrandActivity.setResult(
                        Activity.RESULT_OK,
                    )
                    this@BrandActivity.finish()
                }
            }
        }
    }
    private val brandAdapter: AddressAdapter by lazy {
        // Picking a suggestion takes the same path as pressing Done on the keyboard.
        AddressAdapter(applicationContext) { onAddressSubmitted(it) }
    }
    private val storeManager : CartRepository by lazy { Injector.provideCartRepository() }

    private val defaultLocation = Location("").apply {
        latitude = 46.9063839
        longitude = 0.6519309
    }

    /**
     * Stays empty until geocoding succeeds or a current place is found; a found place without an
     * address also leaves it empty.
     */
    private var currentAddress: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityBrandBinding.inflate(layoutInflater)
        setContentView(binding.root)
        TrackingManager.trackBrandScreen()

        permissionsRequestLauncher = registerForActivityResult(
            ActivityResultContracts.RequestPermission(),
        ) {
            // Re-checks the permission instead of using the contract's boolean, then passes the
            // answer to the suspended permission coroutine, if there is one.
            locationCallback?.invoke(this@BrandActivity.hasLocationPermission())
        }

        setHomeUpEnabled(true)
        title = getString(R.string.profile_brand_activity_title)

        // ---- Gps ----

        lastKnownLocation = Location(defaultLocation)
        requestFindCurrentPlaceRequest = FindCurrentPlaceRequest.newInstance(listOf(Place.Field.ADDRESS, Place.Field.LAT_LNG))

        // After a configuration change the saved location replaces the default; a missing entry
        // falls back to a fresh copy of the default.
        if (savedInstanceState != null) {
            lastKnownLocation = savedInstanceState.getParcelable(KEY_LOCATION) ?: Location(defaultLocation)
        }

        // Construct a PlacesClient
        placesClient = Places.createClient(this)

        // Construct a FusedLocationProviderClient
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        // ---- Stores ----

        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        binding.storesRecyclerView.layoutManager = linearLayoutManager
        binding.storesRecyclerView.adapter = storesAdapter

        // Loads the cart asynchronously. Until onSuccess sets currentCart, refreshStores returns
        // without doing anything; on error currentCart is never set, so no store lookup runs.
        storeManager.loadCart(
            onPreExecute = {},
            onSuccess = { currentCart = it },
            onError = {
                Logger.error("Error when trying to get stores", it)
            }
        )

        // ---- Address ----

        binding.addressRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        binding.addressRecyclerView.addItemDecoration(
            SpacingItemDecoration(applicationContext,R.dimen.search_autocomplete_paddingX)
        )
        binding.addressRecyclerView.adapter = brandAdapter

        // Each batch of suggestions makes the suggestion list visible again; geocodeAddress hides
        // it once an address is resolved.
        binding.addressInput.onSuccess = { suggestions ->
            binding.addressRecyclerView.visibility = View.VISIBLE
            brandAdapter.setSuggestions(suggestions)
        }

        setupListeners()
    }

    override fun getScreen(): ScreenName = ScreenName.FLY_MENU_STORE

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(KEY_LOCATION, lastKnownLocation)
    }

    override fun onDestroy() {
        cartManager.cancel()
        storeManager.cancel()
        super.onDestroy()
    }

    /**
     * Runs on return from the GPS settings page or the system permission prompt. When
     * waitingForGps is set and permission is now held, it runs checkLocationEnabled again and, if
     * GPS is on, the place lookup. The flag is cleared last because checkLocationEnabled sets it
     * again, so each return triggers at most one retry.
     */
    override fun onResume() {
        super.onResume()
        if (waitingForGps && hasLocationPermission()) {
            if (checkLocationEnabled()) {
                requestCurrentPlace()
            }
        }
        waitingForGps = false
    }

    private fun setupListeners() {
        // Reports the chosen mode, then reloads stores for it, but only once storeMode shows that
        // a lookup has already succeeded.
        binding.tabs.onTabSelectedListener = { tab ->
            TrackingManager.trackDeliveryMode(when (tab) {
                TabsComponent.TabSide.START -> "domicile"
                TabsComponent.TabSide.END -> "magasin"
            })
            // refresh stores if needed
            if (storeMode) {
                refreshStores()
            }
        }

        binding.locationButton.setOnClickListener {
            // Asks for the current place only when permission is held and GPS is on; otherwise
            // checkLocationEnabled has already shown whatever dialog is needed.
            if(checkLocationEnabled()) {
                // Set location icon
                binding.locationButton.setImageResource(R.drawable.ic_location_enabled)
                // Ask for place
                requestCurrentPlace()
            }
        }

        binding.addressInput.setOnEditorActionListener { _, actionId, _ ->
            return@setOnEditorActionListener when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    // Done submits the first suggestion, if there is one and it is not blank, and
                    // the key is consumed either way. Other editor actions fall through to default
                    // handling.
                    brandAdapter.firstSuggestion()?.takeIf { it.isNotBlank() }?.let {
                        onAddressSubmitted(it)
                    }
                    true
                }
                else -> false
            }
        }
    }

    private fun onAddressSubmitted(address: String) {
        TrackingManager.trackAddressSearch(address)
        hideKeyboard(binding.addressInput)
        geocodeAddress(address)
    }

    /**
     * Resolves a typed or picked address to coordinates inside lifecycleScope, so the work is
     * dropped if the screen is destroyed. Only on a match are the location, currentAddress and the
     * input text updated and the stores reloaded.
     */
    private fun geocodeAddress(address: String) {
        val geoCoder = Geocoder(this)
        lifecycleScope.launch {
        try {
            // Geocoder lookups block on I/O, so the call runs on the IO dispatcher and asks for at
            // most one match.
            val addresses = withContext(Dispatchers.IO) { geoCoder.getFromLocationName(address, 1) }
            // With no match, nothing changes: the location, address and store list keep their
            // previous values.
            if (addresses.isNullOrEmpty()) {
                Logger.warning("No address found")
            } else {
                val result = addresses[0]
                lastKnownLocation.latitude = result.latitude
                lastKnownLocation.longitude = result.longitude
                currentAddress = address
                // The flag is lowered before the text is written, the same order used in
                // requestCurrentPlace.
                binding.addressInput.needToBeRefresh = false
                binding.addressInput.text = currentAddress
                binding.addressRecyclerView.visibility = View.GONE
                refreshStores()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        }
    }

    /**
     * Returns true only when permission is held and the GPS provider is on. lifecycleScope runs on
     * Dispatchers.Main.immediate, so when permission is already granted the launched block sets
     * gpsEnabled to true before the next line reads it. When a dialog is needed, the coroutine
     * suspends, gpsEnabled keeps its earlier value, and onResume can retry later.
     */
    private fun checkLocationEnabled() : Boolean {

        // First, check if permission is granted
        isLocationPermissionGranted()

        // If permission is granted, check that gps is enabled
        if(gpsEnabled) {
            // Only the GPS provider counts. When it is off, the user is offered the location
            // settings page, and waitingForGps makes onResume retry after the user returns.
            if ((getSystemService(android.content.Context.LOCATION_SERVICE) as LocationManager).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                return true
            } else {
                // Show enable gps dialog
                AlertDialog.Builder(this)
                    .setTitle(R.string.brand_enable_gps_question)
                    .setPositiveButton(R.string.dialog_positive_button) { _, _ ->
                        waitingForGps = true
                        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                    }
                    .setNegativeButton(R.string.dialog_negative_button, null)
                    .create()
                    .show()
            }
        }
        return false
    }

    /**
     * Sets gpsEnabled from the location permission, asking for it when it is missing. Without
     * permission, an explanation dialog is shown, and closing it leads to one of three outcomes:
     * permission already held, a pointer to app settings when the permission is permanently
     * denied, or the system prompt. waitingForGps is set first so onResume can continue once the
     * prompt or settings page closes.
     */
    private fun isLocationPermissionGranted() {
        waitingForGps = true
        lifecycleScope.launch {
            gpsEnabled = if (this@BrandActivity.hasLocationPermission()) {
                binding.locationButton.setImageResource(R.drawable.ic_location_enabled)
                true
            } else {
                // The coroutine stays suspended until the dialog flow resumes it with a permission
                // state, which is then stored in gpsEnabled.
                suspendCoroutine { continuation ->
                    fun callback(enabled: Boolean) {
                        binding.locationButton.setImageResource(R.drawable.ic_location_disabled)
                        continuation.resume(enabled)
                    }
                    // Any dismissal, by the continue button or otherwise, runs this listener and
                    // re-checks the permission.
                    val dialog = AlertDialog.Builder(this@BrandActivity).setOnDismissListener {
                        // Registered before the request is launched, so the launcher's result
                        // handler in onCreate can resume this continuation.
                        locationCallback = ::callback
                        // The explanation dialog was closed: check the permission again
                        if (this@BrandActivity.hasLocationPermission()) {
                            binding.locationButton.setImageResource(R.drawable.ic_location_enabled)
                            continuation.resume(true)
                        } else if (PermissionHelper.isPermanentlyDenied(
                                this@BrandActivity,
                                Manifest.permission.ACCESS_FINE_LOCATION
                            )
                        ) {
                            // When the system will no longer show its prompt, the only route left
                            // is the app settings page.
                            AlertDialog.Builder(this@BrandActivity)
                                .setTitle(R.string.location_permission_title)
                                .setMessage(R.string.location_permission_noRationale_message)
                                .setNegativeButton(R.string.cancel, null)
                                .setPositiveButton(
                                    R.string.location_permission_settings
                                ) { _, _ ->
                                    openAppSettings(this@BrandActivity)
                                }.create().show()
                        } else {
                            // The system prompt's result reaches callback through
                            // locationCallback.
                            permissionsRequestLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
                        }
                    }.create()
                    val layout = LocationPermissionDialogBinding.inflate(layoutInflater)
                    // Makes links in the explanation text clickable.
                    layout.text.movementMethod = LinkMovementMethod.getInstance()
                    layout.continueButton.setOnClickListener {
                        dialog.dismiss()
                    }
                    dialog.setView(layout.root)
                    dialog.show()
                }
            }
        }
    }

    /**
     * The click path reaches this only after checkLocationEnabled returns true, and the onResume
     * path also checks hasLocationPermission first.
     */
    @SuppressLint("MissingPermission")
    private fun requestCurrentPlace() {
        placesClient.findCurrentPlace(requestFindCurrentPlaceRequest).addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val response = task.result
                // Only the most likely place is used. For example, a place with an address but no
                // coordinates keeps the default latitude and longitude, while currentAddress takes
                // its address.
                response?.placeLikelihoods?.firstOrNull()?.place?.let { place ->
                    binding.locationButton.setImageResource(R.drawable.ic_my_location)
                    lastKnownLocation.latitude = place.latLng?.latitude ?: defaultLocation.latitude
                    lastKnownLocation.longitude = place.latLng?.longitude ?: defaultLocation.longitude
                    binding.addressInput.needToBeRefresh = false
                    // The field shows a generic label, while currentAddress holds the real address
                    // passed on to CategoryListActivity.
                    binding.addressInput.text = getString(R.string.brand_user_position)
                    currentAddress = place.address ?: ""
                    refreshStores()
                }
                (response?.placeLikelihoods
                    ?: emptyList()).forEach { likelihood ->
                    likelihood.place
                }
            } else {
                val exception = task.exception
                // Only API errors are logged, with their status code; any other failure leaves the
                // screen unchanged.
                if (exception is ApiException) {
                    Logger.debug("Place not found: ${exception.statusCode}")
                }
            }
        }
    }

    /**
     * Loads stores around lastKnownLocation for the current cart and the selected tab. For
     * example, after geocoding on the END tab, it asks for in-store stores at the new coordinates,
     * then fills or clears the list.
     */
    private fun refreshStores() {
        if (!this::currentCart.isInitialized) return
        cartManager.getStores(
            cart = currentCart,
            latitude = lastKnownLocation.latitude,
            longitude = lastKnownLocation.longitude,
            isInStore = binding.tabs.selectedTab == TabsComponent.TabSide.END,
            isHomeDelivery = binding.tabs.selectedTab == TabsComponent.TabSide.START,
            onPreExecute = {
                if (it) {
                    setLoading(true)
                }
            },
            onSuccess = { fmStoreList ->
                storeMode = true
                if (fmStoreList.isNotEmpty()) {
                    // The second argument tells the adapter whether the in-store tab is selected.
                    storesAdapter.setStores(fmStoreList, binding.tabs.selectedTab == TabsComponent.TabSide.END)
                } else {
                    // An empty result clears the previous list, so stores found for an earlier
                    // location are not left on screen.
                    storesAdapter.clear()
                    Toast.makeText(this, getString(R.string.brand_no_store_result), Toast.LENGTH_LONG).show()
                }
                setLoading(false)
            },
            onError = {
                Logger.error("Error when trying to get stores", it)
                setLoading(false)
            }
        )
    }
    private fun setLoading(loading: Boolean) {
        if (loading) {
            binding.loadingLayout.visibility = View.VISIBLE
            binding.loader.start()
        } else {
            binding.loadingLayout.visibility = View.GONE
            binding.loader.stop()
        }
    }

    companion object {
        /**
         * Bundle key under which lastKnownLocation is saved and restored.
         */
        private const val KEY_LOCATION = "location"
        /**
         * Request code under which CategoryListActivity is launched from a store click.
         */
        const val REQUEST_CODE_VALIDATE = "BrandActivity.REQUEST_CODE_VALIDATE"

        /**
         * Builds an intent with no extras; the location and address are chosen inside this screen.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, BrandActivity::class.java)
        }
    }
}
