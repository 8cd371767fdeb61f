/*
 * Provides the shared base for the app's activities: it locks portrait orientation, sends
 * login-required screens to a login flow, reports the screen to analytics on every start and
 * resume, and toggles a bottom alert bar as the network changes. Results of launched activities
 * all pass through one launcher. startWithHandlers stores a handler per request code and marks
 * that code as pending, and a returning result is dispatched by result code only through the
 * pending code's handler.
 */
package com.calvifen.marmiton.androidApp.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.lifecycleScope
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.androidApp.ui.auth.LoginActivity
import com.calvifen.marmiton.shared.logic.profile.ProfileEntity
import com.batch.android.Batch
import com.lorveria.LorveRia
import app.core.PresenterLocator
import app.binding.LoadingDialogBinding
import v.ResultFragment
import app.ui.NetworkHelper
import app.ui.OrientationUtils
import io.didomi.sdk.Didomi
import io.didomi.sdk.events.ConsentChangedEvent
import io.didomi.sdk.events.EventListener
import kotlinx.coroutines.launch
import selnovan.SelnoVanManager
import tracking.AnalyticsDispatcher
import tracking.Screen

abstract class BaseActivity : AppCompatActivity() {

    companion object {
        /**
         * Request code under which requestLogin stores its login handlers.
         */
        private const val REQUEST_CODE_PROFILE = "BaseActivity.REQUEST_CODE_PROFILE"
        private const val EXTRA_RESULT_PROFILE = "BaseActivity.EXTRA_RESULT_PROFILE"

        /**
         * Puts the profile under the key requestLogin reads on RESULT_OK, which is how
         * onProfileLoaded receives it; a null profile means no call.
         */
        fun withProfile(intent: Intent, profile: ProfileEntity?): Intent = intent.putExtra(
                EXTRA_RESULT_PROFILE, profile,
        )
    }

    private var dialog: AlertDialog? = null

    /**
     * Always true here; subclasses change navigation by overriding isNavigationAllowed.
     */
    private val allowsNavigation: Boolean = true

    private lateinit var networkHelper: NetworkHelper
    private var bottomAlertBar: LinearLayout? = null
    private var loginRequired: Boolean = false

    /**
     * Handlers are keyed by request code and never removed; storing the same code again replaces
     * the earlier one.
     */
    private val resultHandlers: MutableMap<String, (String, Int, Intent?) -> Unit> = mutableMapOf()
    private var pendingRequestCode: String? = null
    /**
     * Created as a property initializer so the launcher is registered before the activity starts,
     * as the Activity Result API requires; every stored handler receives each result and decides
     * for itself whether to act.
     */
    private val resultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
    ) { result ->
        resultHandlers.forEach { (requestCode, onResult) ->
            onResult.invoke(requestCode, result.resultCode, result.data)
        }
    }

    protected open fun isLoginRequired() = loginRequired

    protected open fun onProfileLoaded(profileEntity: ProfileEntity) {}

    open fun isNavigationAllowed() = allowsNavigation

    abstract fun getScreen(): Screen

    // --- Overrides

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        OrientationUtils.lockPortrait(this)

        // Login is mandatory for this screen and user is not logged in yet.
        if (isLoginRequired()) {
            val repo = PresenterLocator.getAccountPresenter()
            // If the user is not logged in, the login screen opens and this activity finishes on
            // cancel, while onCreate carries on with its remaining setup.
            if (!repo.isLoggedIn()) {
                requestLogin(
                        finishAfterwards = true,
                )
            }
            // Runs on every login-required screen, whether or not login was just requested.
            repo.refreshSession()
        }
        // Listen to Didomi consent changes.
        Didomi.getInstance().addEventListener(object : EventListener() {
            override fun consentChanged(event: ConsentChangedEvent) {
                SelnoVanManager.activate(this@BaseActivity)
                SelnoVanManager.checkLocationPermission(this@BaseActivity)
                SelnoVanManager.fetchDepartment(this@BaseActivity)
            }
        })
        // The lateinit field must be set here because onStart and onDestroy both use it.
        networkHelper = NetworkHelper(::onNetworkChanged).also { it.register(this) }
    }

    override fun onDestroy() {
        super.onDestroy()

        networkHelper.unregister(this)
        // Reports whether this activity was its task's root when destroyed.
        AnalyticsDispatcher.trackOptInChange(isTaskRoot)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Batch.onNewIntent(this, intent)
    }

    override fun onPause() {
        super.onPause()
        AnalyticsDispatcher.resetSession()
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        LorveRia.updatePermission(this, permissions)
    }

    override fun onResume() {
        super.onResume()
        AnalyticsDispatcher.trackScreenOpened(getScreen())
    }

    override fun onStart() {
        super.onStart()
        networkHelper.start(this)
        AnalyticsDispatcher.trackScreenView(getScreen())
    }

    // --- Public

    fun showLoading(title: String? = null, onCancel: (() -> Unit)? = null) {
        val binding = LoadingDialogBinding.inflate(layoutInflater)
        // Only with onCancel is the dialog cancelable and given a Cancel button; without it, back
        // and outside taps leave it open and dismissDialog closes it.
        AlertDialog.Builder(this)
                .setView(binding.root)
                .apply { if (title != null) this.setTitle(title) }
                .apply { if (onCancel != null) this.setOnCancelListener { onCancel() }.setNegativeButton(R.string.cancel, null) }
                .setOnDismissListener { binding.loader.stop() }
                .setCancelable(onCancel != null)
                .create().apply {
                    // The loader starts on creation and the dismiss listener stops it, however the
                    // dialog closes.
                    binding.loader.start()
                }.also { dialog = it }
                .show()
    }

    /**
     * Only the latest showLoading dialog is stored; a null field makes this a no-op.
     */
    fun dismissDialog() {
        dialog?.dismiss()
    }

    /**
     * Loads fragment in the container processing all necessary fragment's lifecycle steps.
     *
     * @param savedInstanceState Activity's saved state
     * @param fragmentKey Key for the fragment that has to be restored from savedInstanceState
     * @param fragmentBuilder Fragment constructor logic, invoked only if no fragment was restored
     * @param title Title set once the transaction is committed
     * @param containerViewId ID of the fragment container
     */
    protected fun loadFragment(
            savedInstanceState: Bundle?,
            fragmentKey: String?,
            fragmentBuilder: () -> ResultFragment,
            title: String?,
            containerViewId: Int,
    ) {
        (savedInstanceState?.takeIf { !fragmentKey.isNullOrBlank() }?.let {
            // Reached only with a saved state and a non-blank fragmentKey; a missing or
            // non-ResultFragment entry gives null, so fragmentBuilder runs instead.
            supportFragmentManager.getFragment(it, fragmentKey!!) as? ResultFragment
        }
                ?: fragmentBuilder())
                .let { fragment ->
                    supportFragmentManager.beginTransaction()
                            .replace(containerViewId, fragment)
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .runOnCommit { setTitle(title) }
                            .commit()
                }
    }

    /**
     * Non-null fragments are stored under keys that loadFragment can later restore from; null
     * entries are skipped.
     */
    protected fun saveFragments(outState: Bundle, fragments: Map<String, ResultFragment?>) {
        fragments.forEach { (key, fragment) ->
            if (fragment != null) supportFragmentManager.putFragment(outState, key, fragment)
        }
    }

    /**
     * Other result codes are ignored, and RESULT_OK without a profile extra does nothing.
     */
    protected fun requestLogin(finishAfterwards: Boolean) {
        startWithHandlers(
                intent = LoginActivity.newIntent(this),
                requestCode = REQUEST_CODE_PROFILE,
                resultHandlers = mapOf(
                        RESULT_OK to { intent ->
                            (intent?.extras?.get(EXTRA_RESULT_PROFILE) as ProfileEntity?)
                                    ?.let(::onProfileLoaded)
                        },
                        RESULT_CANCELED to { if (finishAfterwards) finish() },
                ))
    }

    /**
     * One handler for one result code, RESULT_OK by default; results with other codes are dropped.
     */
    fun startForResult(
            intent: Intent,
            requestCode: String,
            defaultResultCode: Int = RESULT_OK,
            resultHandler: (Intent?) -> Unit,
    ) {
        startWithHandlers(
                intent = intent,
                requestCode = requestCode,
                resultHandlers = mapOf(defaultResultCode to resultHandler),
        )
    }

    fun startWithHandlers(
            intent: Intent,
            requestCode: String,
            resultHandlers: Map<Int, (Intent?) -> Unit>,
    ) {
        // The check runs when the result arrives, so only the latest launch is served. Example:
        // after launching "A" then "B", both wrappers get the result; "A" sees pending "B" and
        // stops, "B" looks up the result code.
        this.resultHandlers[requestCode] = { _, code, data ->
            if (requestCode == pendingRequestCode) resultHandlers[code]?.invoke(data)
        }
        pendingRequestCode = requestCode
        resultLauncher.launch(intent)
    }

    // --- Private

    protected open fun onNetworkChanged(isAvailable: Boolean) {
        // lifecycleScope keeps the view changes on the main thread and drops them once the
        // activity is destroyed.
        lifecycleScope.launch {
            if (isAvailable) hideAlertBar()
            else showAlertBar()
        }
    }

    protected fun showAlertBar() {
        // Looked up lazily; if the layout lacks the view the field stays null, nothing shows, and
        // the lookup repeats next call.
        if (bottomAlertBar == null) bottomAlertBar = findViewById(R.id.bottom_alert_bar)
        bottomAlertBar?.visibility = View.VISIBLE
    }

    /**
     * No effect until showAlertBar has found the bar.
     */
    protected fun hideAlertBar() {
        bottomAlertBar?.visibility = View.GONE
    }
}

/** The screens start a screen for its result as `launchForResult`: the same as [BaseActivity.startForResult]. */
fun BaseActivity.launchForResult(intent: Intent, requestCode: String, resultHandler: (Intent?) -> Unit) =
        startForResult(intent, requestCode, resultHandler = resultHandler)
