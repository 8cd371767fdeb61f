/*
 * Shows the recipes of one past cart, chosen by its position from the end of the loaded cart list,
 * and lets the user add that whole menu to the current cart. For logged-in users it also loads the
 * profile and hands it to the tracker. onCreate sets up a horizontal recipe list, then starts the
 * cart load. That load's success callback sets the cart field, which the add button later reads,
 * and fills the adapter, title, count and price. onDestroy releases all three loaders before the
 * base class tears down.
 */
package com.calvifen.marmiton.androidApp.ui.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import v.ToolbarActivity as BaseActivity
import cart.CartRepository as CartLoader
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.androidApp.ui.recipe.RecipeActivity
import com.calvifen.marmiton.androidApp.ui.recipe.RecipeAdapter
import com.calvifen.marmiton.shared.logic.CartEntity
import com.calvifen.marmiton.shared.logic.profile.ProfileEntity
import app.binding.ProfileMenuDetailsBinding
import app.list.HorizontalSpacingDecoration as SpacingDecoration
import di.ServiceLocator
import app.cachestrategy.FetchPolicy as LoadPolicy
import app.logging2.Logger
import app.profile.load.ProfileLoader
import cart.CartRepository
import tracking.Screen as ScreenName
import tracking.FlyMenuTracker as Tracker
import app.ui.formatInstantDate
import app.ui.ErrorDialogs as ErrorDisplay

class ProfileMenuDetailsActivity : BaseActivity() {

    /**
     * Built lazily on first use in onCreate, so the resource lookup for item width runs once the
     * activity has resources. Tapping a recipe opens RecipeActivity for it.
     */
    private val adapter by lazy {
        RecipeAdapter(
            context = this,
            onRecipeClick = { startActivity(RecipeActivity.createIntent(this, it)) },
            itemWidth = resources.getDimensionPixelSize(R.dimen.profile_menu_item_picture_size),
        )
    }

    private val cartRepository: CartRepository by lazy { ServiceLocator.provideCartRepository() }
    private val profileLoader: ProfileLoader by lazy { ServiceLocator.provideProfileLoader() }
    /**
     * CartLoader is an import alias of CartRepository, so this field has the same type as
     * cartRepository but comes from a separate provider call. Cart loading and adding go through
     * this one, the login check through the other.
     */
    private val cartLoader: CartLoader by lazy { ServiceLocator.provideCartLoader() }

    private lateinit var binding: ProfileMenuDetailsBinding
    /**
     * Set only from the intent extra in onCreate when logged in; the profile load's success
     * callback does not update this field.
     */
    private var profile: ProfileEntity? = null
    /**
     * Stays null until the cart load succeeds; until then the add button adds nothing.
     */
    private var cart: CartEntity? = null


    companion object {

        private const val EXTRA_PROFILE = "ProfileMenuDetailsActivity.EXTRA_PROFILE"
        /**
         * Holds the cart position counted from the end of the list, read back with an Int cast in
         * onCreate.
         */
        private const val EXTRA_CART_NUMBER = "ProfileMenuDetailsActivity.EXTRA_CART_POSITION"

        /**
         * Get the intent to start the activity.
         */
        fun createIntent(context: Context, profile: ProfileEntity?, cartPosition: Int): Intent {
            // Passing the profile to putExtra requires ProfileEntity to be Parcelable or
            // Serializable.
            return Intent(context, ProfileMenuDetailsActivity::class.java)
                .putExtra(EXTRA_PROFILE, profile)
                .putExtra(EXTRA_CART_NUMBER, cartPosition)
        }
    }

    // region ACTIVITY CREATION / DESTRUCTION
    /** LIFECYCLE ****************************************************************************************************************/

    private val screen = ScreenName.PROFILE_MENU_DETAILS
    override fun getScreen() = screen

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ProfileMenuDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setHomeUpEnabled(true)

        binding.recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.recyclerView.adapter = adapter
        binding.recyclerView.addItemDecoration(SpacingDecoration(R.dimen.home_marginX))

        // The non-null cast throws if the extra is absent, so the activity must be started through
        // createIntent.
        val cartPosition = intent.extras?.get(EXTRA_CART_NUMBER) as Int
        // Position counts from the end: with five carts, position 1 picks index 4 and position 5
        // picks index 0. Only 1 through the list size select a cart.
        cartLoader.loadCarts(onLoadStateChanged = {
            Logger.info("Load previous cart in ProfileMenuDetailsActivity")
        }, onLoadSuccess = {

            // The cart position is counted from the end of the list
            cart = it[it.size - cartPosition]
            cart?.let {
                // Each cart entry wraps a recipe; only the recipes go to the adapter, tagged with
                // this screen.
                val recipes = it.recipes.map {
                    it.recipe
                }
                adapter.setRecipes(recipes, screen)

                title = getString(
                    R.string.profile_menu_date,
                    it.dateOfCreation.formatInstantDate()
                )

                // The count is passed twice: once to pick the plural form, once as the format
                // argument.
                binding.recipesCount.text = resources?.getQuantityString(
                    R.plurals.cart_recipes_count,
                    it.recipes.size,
                    it.recipes.size
                )
                // A null price becomes -1, so the price text is set only for a positive price,
                // e.g. 12.5 shows as "12.50" in the default locale; otherwise the layout's text
                // stays.
                val price = it.price ?: -1.0F
                if (price > 0) {
                    binding.priceText.text = resources.getString(R.string.profile_menu_price, String.format("%.2f", price))
                }
            }
        }, onLoadFailed = {
            Logger.error("Fail to load previous cart in ProfileMenuDetailsActivity")
        })

        binding.addToCartButton.setOnClickListener {
            onAddMenuClicked(it)
        }

        // Logged-out users get neither the profile load nor its loading dialog.
        if (cartRepository.isLoggedIn()) {
            profile = intent.extras?.get(EXTRA_PROFILE) as? ProfileEntity

            if (profile == null) {
                onNoProfile()
            } else {
                loadProfile()
            }
        }

        Tracker.trackScreen()
    }

    override fun onDestroy() {
        profileLoader.release()
        cartLoader.release()
        cartRepository.release()
        super.onDestroy()
    }

    // endregion

    // region LOAD PROFILE
    /** LOAD GLOBAL DATA *********************************************************************************************************/

    private fun loadProfile() {
        // onStart toggles a loading dialog. Cancelling it dismisses the dialog and routes a
        // cancellation Throwable to the same error handler as a failed load.
        profileLoader.loadProfileByStrategy(
            fetchPolicy = LoadPolicy.CACHE_OR_ASYNC,
            onStart = { isLoading ->
                // LOADING
                if (isLoading) {
                    showLoading(
                        onCancel = {
                            dismissDialog()
                            onLoadProfileError(Throwable("Load Profile data cancelled"))
                        })
                }
                // NOT LOADING
                else {
                    dismissDialog()
                }
            },
            onSuccess = { profile ->
                Tracker.apply {
                    // The tracker stores the profile and commits before it is written back into
                    // the intent extra.
                    storeProfile(profile)
                    commit()
                }

                intent.putExtra(EXTRA_PROFILE, profile)
            },
            onError = ::onLoadProfileError)
    }

    private fun onNoProfile() {
    }

    // endregion


    // region USER ACTIONS
    /** USER ACTIONS *************************************************************************************************************/

    private fun onAddMenuClicked(view: View) {
        // Tracking runs even when the cart is still null, reporting a menu size of 0.
        addMenuToCart(cart)
        Tracker.trackMenuAdded(
            screen = screen,
            menuSize = cart?.recipes?.size ?: 0
        )
    }

    // endregion


    // region ADD MENU TO CART
    /** ADD MENU TO CART *********************************************************************************************************/

    private fun addMenuToCart(cart: CartEntity?) {
        if (cart != null)
            // The first callback is left empty. The second and third log, then show a five-second
            // toast for success or failure.
            cartLoader.addToCart(
                cart, {}, {
                    Logger.info("Success to add menu into current cart")
                    binding.tblToast.show(this, getString(R.string.profile_add_cart_success), duration = 5000)
                }, {
                    Logger.error("Fail to add menu into current cart")
                    binding.tblToast.show(this, getString(R.string.profile_add_cart_fail), duration = 5000)
                }
            )
    }

    // endregion

    // region ERROR MANAGEMENT
    // LOAD ERRORS **************************************************************************************************************/

    private fun onLoadProfileError(cause: Throwable) {
        showLoadError(cause)
    }


    /**
     * Shows a dialog with the profile-not-loaded message and the cause.
     */
    private fun showLoadError(cause: Throwable) {
        ErrorDisplay.showErrorDialog(this, cause, getString(R.string.error_profile_not_load))
    }

    // endregion
}
