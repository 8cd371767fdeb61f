/*
 * Shows one recipe's detail screen. A summary passed in the intent fills the header at once, then
 * loadRecipe asks the recipe presenter for the full recipe. On success it records analytics on
 * first loads, binds every section through bindRecipe and requests banners once. Favorites, review
 * likes, personal notes, picture uploads and review reports each call a presenter with loading,
 * success and error callbacks, and most successes rebind the screen from the returned recipe.
 * Because bindRecipe runs again after each of these, it replaces listeners rather than adding
 * them, and flags keep ads from loading twice.
 */
package com.calvifen.marmiton.androidApp.ui.recipe

import account.AccountPresenter
import app.ads2.AdLoader
import app.ads2.TaboolaManager
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.UnderlineSpan
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.ErrorDialogs
import app.ui.OrientationUtils
import app.ui.applyFont
import app.ui.getCostLabel
import app.ui.getDifficultyLabel
import app.ui.pickPicture
import app.ui.setPicture
import app.ui.setPictureUrl
import app.ui.utensil.UtensilAdapter
import app.ui.widgets.CollapsingToolbarOffsetListener
import v.ToolbarActivity
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.androidApp.component.TabsComponent
import com.calvifen.marmiton.androidApp.ui.VideoPlayerActivity
import com.calvifen.marmiton.shared.logic.profile.ProfileEntity
import com.calvifen.marmiton.shared.logic.recipe.AuthorEntity
import com.calvifen.marmiton.shared.logic.recipe.RecipeEntity
import com.calvifen.marmiton.shared.logic.recipe.RecipeSummaryEntity
import com.calvifen.marmiton.shared.logic.review.ReviewEntity
import app.binding.RecipeActivityBinding
import app.binding.RecipeNutriScoreBinding
import io.didomi.sdk.Log
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import app.list.InsetDividerDecoration
import app.core.PresenterLocator
import app.recipe.RecipeViewModel
import review.actions.ReviewActionsViewModel
import tracking.AnalyticsDispatcher
import tracking.Screen
import utils.toMinutes
import ads.AdType

class RecipeActivity : ToolbarActivity() {

    // Companion object

    companion object {
        /**
         * The keys are private, so intents for this screen come from the builders below. The id
         * extra is required; the recipe summary, tracking bundle and interstitial flag are
         * optional.
         */
        private const val EXTRA_RECIPE_ID = "RecipeActivity.EXTRA_ID"
        private const val EXTRA_RECIPE = "RecipeActivity.EXTRA_RECIPE_LITE"
        private const val EXTRA_TRACKING_PARAMS = "RecipeActivity.EXTRA_TRACKING_PARAMS"
        private const val EXTRA_ALLOW_INTERSTITIAL = "RecipeActivity.EXTRA_ALLOW_INTERSTITIAL"

        // Intent builders

        fun createIntent(context: Context, recipe: RecipeSummaryEntity): Intent {
            // Always sets the id extra as well, because recipeIdLazy throws without it. The
            // summary only lets onCreate fill the header before the full recipe arrives.
            return createIntentForId(context, recipe.summaryId()).putExtra(EXTRA_RECIPE, recipe)
        }

        fun createIntentForId(context: Context, recipeId: String): Intent {
            return Intent(context, RecipeActivity::class.java).putExtra(EXTRA_RECIPE_ID, recipeId)
        }

        /**
         * Both options may be null. A null flag is stored as a null extra, so getBooleanExtra
         * later returns its default of true. A null bundle makes trackingParamsLazy fall back to
         * an empty map.
         */
        fun createIntentWithOptions(context: Context, id: String, allowInterstitial: Boolean?, trackingParams: Bundle?): Intent {
            return createIntentForId(context, id)
                .putExtra(EXTRA_ALLOW_INTERSTITIAL, allowInterstitial)
                .putExtra(EXTRA_TRACKING_PARAMS, trackingParams)

        }
    }

    // View models and repositories

    private val recipeRepositoryLazy = lazy { PresenterLocator.recipePresenter }
    /**
     * Each presenter is resolved from PresenterLocator on first access. onDestroy calls onCleared
     * on all three, which resolves any presenter the screen never used.
     */
    private val reviewRepositoryLazy = lazy { PresenterLocator.reviewPresenter }
    private val userSessionLazy = lazy { PresenterLocator.accountPresenter }

    // Data

    private val recipeIdLazy = lazy {
        // Throws on first access if the intent has no id. onCreate reaches this through
        // loadRecipe, so an intent without an id fails when the screen starts.
        intent.getStringExtra(EXTRA_RECIPE_ID) ?: throw IllegalArgumentException("Recipe id is missing")
    }
    private val allowInterstitialLazy = lazy {
        // Returns true when the extra is absent or was put as null. isNavigationAllowed returns
        // this value.
        intent.getBooleanExtra(EXTRA_ALLOW_INTERSTITIAL, true)
    }
    private val trackingParamsLazy = lazy {
        // Turns the optional bundle into a string map by casting every value to String, so each
        // value must be a non-null String or the cast throws. loadRecipe merges this map over the
        // API analytics params.
        intent.getBundleExtra(EXTRA_TRACKING_PARAMS)?.let { bundle -> bundle.keySet().associateWith { bundle.get(it) as String } }
            ?: emptyMap()
    }

    // Adapters

    private val ingredientsAdapterLazy = lazy { UtensilAdapter(this) }
    private val reviewsAdapterLazy = lazy {
        // Review rows report through this callback, which asks for confirmation before sending
        // anything.
        ReviewAdapter(this, onReportReviewClicked = { review, isLoading, isUseful ->
            showReportReviewDialog(review, isLoading, isUseful)
        })
    }
    private val stepsAdapterLazy = lazy {
        // Stable ids are set here, before onCreate attaches the adapter, because RecyclerView
        // rejects this change once observers are registered.
        RecipeStepsAdapter(this).apply { setHasStableIds(true) }
    }

    // UI

    internal lateinit var binding: RecipeActivityBinding

    /**
     * The latest full recipe delivered by onRecipeLoaded. Favorite changes bind their own returned
     * recipe without updating this field.
     */
    private var recipe: RecipeEntity? = null
    /**
     * The collapsed toolbar reads this title each time the offset listener fires.
     * showRecipeSummary sets it first, and bindRecipe sets it again.
     */
    var recipeName: String? = null
    /**
     * Cached so onCreateOptionsMenu can style the favorite item when the recipe was bound before
     * the menu existed.
     */
    private var isFavorite: Boolean? = null
    private var favoriteMenuItem: MenuItem? = null
    /**
     * Stays true once a classic unit load has started. This keeps later bindRecipe calls, after
     * reloads and favorite changes, from adding a second unit.
     */
    private var adLoaded = false
    /**
     * Set by the first loadBanners call. Later reloads return early, so banners are requested at
     * most once for the life of the activity.
     */
    private var bannersRequested = false
    /**
     * The ad params as strings, passed to the step-by-step screen. This stays null until a load
     * returns ad params, and an empty map is sent in that case.
     */
    private var stepTrackingParams: Map<String, String>? = null
    /**
     * Kept so bindNote can detach the previous watcher before adding a new one. Without this,
     * every rebind would stack another watcher on the note field.
     */
    private var personalNoteWatcher: TextWatcher? = null
    /**
     * Kept so setupToolbar can remove the previous offset listener on each rebind.
     */
    private var toolbarOffsetListener: CollapsingToolbarOffsetListener? = null

    // Getters

    private fun trackingParams(): Map<String, String> = trackingParamsLazy.value
    private fun recipeId(): String = recipeIdLazy.value
    private fun recipeRepository(): RecipeViewModel = recipeRepositoryLazy.value
    private fun reviewRepository(): ReviewActionsViewModel = reviewRepositoryLazy.value
    private fun ingredientsAdapter(): UtensilAdapter = ingredientsAdapterLazy.value
    private fun reviewsAdapter(): ReviewAdapter = reviewsAdapterLazy.value
    private fun stepsAdapter(): RecipeStepsAdapter = stepsAdapterLazy.value
    private fun userSession(): AccountPresenter = userSessionLazy.value

    // Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Binding initialisation

        binding = RecipeActivityBinding.inflate(layoutInflater)
        // The binding must exist before setupClickListeners and the adapter setup below, since
        // both go through it.
        setContentView(binding.root)

        // Keep the screen on while the recipe is displayed
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Toolbar setup
        binding.expandedToolbar.expandedBack.setOnClickListener { onBackPressed() }
        setHomeUpEnabled(true)
        // An empty title keeps the activity label hidden. The collapsed title comes from the
        // listener added in setupToolbar.
        title = ""

        setupClickListeners()

        // The same span count drives the utensil grid and the ingredient layout, so both use the
        // same number of columns.
        val gridSpanCount = computeSpanCount()

        // Adapters init

        binding.rvUtensils.layoutManager = GridLayoutManager(this, gridSpanCount)
        binding.rvUtensils.adapter = ingredientsAdapter()
        binding.rvReviews.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // Passes the toggled state and count from the row; toggleReviewLike writes them into the
        // row only after the server confirms.
        reviewsAdapter().likeReviewListener = { review, position, liked, likesCount ->
            toggleReviewLike(review, position, liked, likesCount)
        }

        binding.rvReviews.addItemDecoration(InsetDividerDecoration(this, null))
        binding.rvReviews.adapter = reviewsAdapter()

        binding.rvStepRecipe.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        binding.rvStepRecipe.adapter = stepsAdapter()

        // bind receives the span count before setRecipe is called later from bindRecipe.
        binding.illIngredients.bind(gridSpanCount)
        binding.tabsIngredient.startTabContent = binding.illIngredients
        binding.tabsIngredient.endTabContent = binding.rvUtensils

        // The ingredients tab is shown first; the utensil list sits behind the end tab.
        binding.tabsIngredient.selectedTab = TabsComponent.TabSide.START

        // The base toolbar is hidden because this screen draws its own expanded toolbar with its
        // own back button.
        getToolbar()?.visibility = View.GONE

        // Load recipe
        intent.extras?.get(EXTRA_RECIPE)?.let { extraRecipe ->
            if (extraRecipe is RecipeSummaryEntity) {
                // Only a RecipeSummaryEntity is used; an extra of any other type is ignored. The
                // full bind later overwrites the same header views.
                showRecipeSummary(extraRecipe)
            }
        }

        // isFirstLoad lets the analytics in onRecipeLoaded fire for this load.
        loadRecipe(isFirstLoad = true)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_recipe, menu)
        favoriteMenuItem = menu.findItem(R.id.menuAddFavorite)
        // If the recipe is already bound, this applies its favorite state now. Otherwise
        // updateFavoriteUi sets the icon when bindRecipe runs.
        isFavorite?.let { updateFavoriteUi(it) }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        // All three presenters are cleared before the base class is destroyed.
        recipeRepository().onCleared()
        reviewRepository().onCleared()
        userSession().onCleared()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Always returns RESULT_OK to the caller, whatever changed on the screen.
        setResult(RESULT_OK)
        finish()
    }

    // Load data from view model

    fun loadRecipe(refresh: Boolean = false, isFirstLoad: Boolean = false) {
        // The width passed is the full display width from system metrics. onLoading acts only on
        // true; onRecipeLoaded and onError hide the loader. Tracking params are the API analytics
        // params with null values dropped, then merged with the intent params, and intent values
        // win on shared keys. For example, API {a=1, b=null} plus intent {a=x} gives {a=x}. When
        // the API sends no analytics params the result is null, and nothing is tracked even on a
        // first load.
        recipeRepository().loadRecipeDetails(
            recipeId = recipeId(),
            refresh = refresh,
            width = Resources.getSystem().displayMetrics.widthPixels,
            onLoading = { isLoading -> if (isLoading) setLoading(true) },
            onRecipeLoaded = { recipe, analyticsParams, adsParams, screenAds ->
                this.recipe = recipe
                val trackingParams = analyticsParams?.mapNotNull { (key, value) -> value?.let { key to it } }?.toMap()?.plus(trackingParams())
                if (isFirstLoad && trackingParams != null) {
                    // onProfileLoaded also passes isFirstLoad = true, so a profile load tracks the
                    // view again.
                    AnalyticsDispatcher.setRecipeParams(recipe = recipe, apiParams = trackingParams)
                    AnalyticsDispatcher.trackRecipeView(recipe, trackingParams)
                    // Flattens every group's ingredients into one list and drops duplicates before
                    // tracking.
                    AnalyticsDispatcher.trackIngredients(
                        recipe.ingredients.map { group -> group.ingredients.map { it.ingredient } }.flatten().distinct()
                    )
                }
                setLoading(false)
                bindRecipe(recipe)
                if (adsParams != null) {
                    // A null screenAds list becomes an empty list, so no banner type matches and
                    // nothing is requested.
                    loadBanners(adParams = adsParams, bannerAds = screenAds ?: emptyList())
                    // Step-by-step screens get the ad params as strings. A null value is left out
                    // rather than becoming the text "null".
                    stepTrackingParams = adsParams.mapNotNull { (key, value) -> value?.let { key to it.toString() } }.toMap()
                }
            },
            onError = { error ->
                binding.loaderImage.stop()
                setLoading(false)
                Log.e("Fail to load recipe with id ${recipeId()}", error)
                ErrorDialogs.showErrorDialog(this, error, getString(R.string.error_recipe_default))
            })
    }

    /**
     * Null targeting values are dropped. Each requested type loads in its own lifecycleScope
     * coroutine, which is cancelled when the activity is destroyed. catch swallows any load error,
     * so a failed banner just leaves its container as it was.
     */
    private fun loadBanners(adParams: Map<String, Any?>, bannerAds: List<AdType>) {
        if (bannersRequested) return
        bannersRequested = true
        val targets = adParams.mapNotNull { (key, value) -> value?.let { key to it } }.toMap()
        if (bannerAds.contains(AdType.BANNER_RECIPE_MPU))
            lifecycleScope.launch {
                AdLoader.loadBanner(
                    binding.adContainer,
                    AdType.BANNER_RECIPE_MPU,
                    targets,
                    "",
                ).catch { }.collect { }
            }
        // The top banner container becomes visible on each emission of the load flow. The other
        // two types ignore their emissions.
        if (bannerAds.contains(AdType.BANNER_RECIPE_ATF))
            lifecycleScope.launch {
                AdLoader.loadBanner(
                    binding.bannerAdContainer,
                    AdType.BANNER_RECIPE_ATF,
                    targets,
                    "",
                ).catch { }
                .collect { binding.bannerAdContainer.visibility = View.VISIBLE }
            }

        // Uses the same container that bindRecipe fills with the classic unit.
        if (bannerAds.contains(AdType.BANNER_RECIPE_DYNFEED)) {
            lifecycleScope.launch {
                AdLoader.loadBanner(
                    binding.taboolaContainer,
                    AdType.BANNER_RECIPE_DYNFEED,
                    targets,
                    "",
                ).catch { }.collect { }
            }
        }
    }

    /**
     * The argument is the target state: true adds the recipe to favorites and false removes it.
     * The shared onLoading swaps the heart for a spinner in both the page button and the menu
     * item, and disables the button while a request runs.
     */
    private fun toggleFavoriteUi(isFavorite: Boolean) {
        val onLoading: (Boolean) -> Unit = { isLoading ->
            binding.favoritesProgress.visibility = if (isLoading) View.VISIBLE else View.GONE
            binding.addFavoriteImage.visibility = if (isLoading) View.GONE else View.VISIBLE
            binding.addFavoriteText.visibility = if (!isLoading) View.VISIBLE else View.GONE
            binding.addFavoriteImage.isEnabled = !isLoading
            favoriteMenuItem?.let { item ->
                item.actionView = if (isLoading) {
                    // Built as a new ProgressBar for each loading state, with vertical padding
                    // from a dimension and a white tint. Setting the action view back to null
                    // restores the icon.
                    ProgressBar(this).apply {
                        setPadding(
                            0,
                            context.resources.getDimensionPixelSize(R.dimen.menu_progress_padding),
                            0,
                            context.resources.getDimensionPixelSize(R.dimen.menu_progress_padding),
                        )
                        indeterminateDrawable.colorFilter = PorterDuffColorFilter(
                            ContextCompat.getColor(this@RecipeActivity, R.color.white),
                            PorterDuff.Mode.SRC_ATOP,
                        )
                    }
                } else {
                    null
                }
            }
        }
        if (isFavorite) {
            recipeRepository().addFavorite(
                recipeId(),
                null,
                onLoading,
                { recipe ->
                    AnalyticsDispatcher.trackAddCookbookClick()
                    // Rebinding from the returned recipe calls updateFavoriteUi with the new books
                    // state, which flips the icon and label.
                    bindRecipe(recipe)
                    // The duration is 5000 ms.
                    binding.tblToast.show(this, getString(R.string.favorites_add_success), 5000L)
                },
                { error ->
                    ErrorDialogs.showErrorToast(this, error, getString(R.string.error_recipe_add_favorite))
                },
            )
        } else {
            recipeRepository().removeFavorite(
                recipeId(),
                onLoading,
                { recipe ->
                    bindRecipe(recipe)
                    binding.tblToast.show(this, getString(R.string.recipe_remove_favorite), 5000L)
                },
                { error ->
                    ErrorDialogs.showErrorToast(this, error, getString(R.string.error_recipe_remove_favorite))
                },
            )
        }
    }

    /**
     * Applies the state to the label, the page icon and the menu icon, then replaces both click
     * listeners. onClick captures the state at bind time and requests its opposite. Each
     * successful toggle rebinds and captures the new value, so repeated taps keep alternating.
     * Logged-out users are sent to login instead.
     */
    private fun updateFavoriteUi(isFavorite: Boolean) {
        this.isFavorite = isFavorite
        val favoriteMenu = favoriteMenuItem
        binding.run {
            if (isFavorite) {
                addFavoriteText.text = getString(R.string.recipe_remove_from_favorite)
                addFavoriteImage.setImageDrawable(getDrawable(R.drawable.ic_favorite_fill))
                favoriteMenuItem?.setIcon(ContextCompat.getDrawable(this@RecipeActivity, R.drawable.ic_favorite_fill))
            } else {
                addFavoriteText.text = getString(R.string.recipe_menu_add_to_favorite)
                addFavoriteImage.setImageDrawable(getDrawable(R.drawable.ic_favorite))
                favoriteMenuItem?.setIcon(ContextCompat.getDrawable(this@RecipeActivity, R.drawable.ic_favorite))
            }
            val onClick = fun() {
                if (userSession().isLoggedIn()) {
                    toggleFavoriteUi(!isFavorite)
                }
                else {
                    requestLogin(false)
                }
            }
            favoriteMenu?.setOnMenuItemClickListener {
                onClick()
                true
            }
            addFavoriteLayout.setOnClickListener { onClick() }
        }
    }

    /**
     * The row is looked up by position when each callback runs, and the safe cast skips rows that
     * are not Review wrappers. The new like state and count are written only in onReviewUpdated,
     * so an error leaves the row as it was.
     */
    private fun toggleReviewLike(review: ReviewEntity, position: Int, liked: Boolean, likeCount: Int) {
        if (userSession().isLoggedIn()) {
            recipeRepository().updateReview(
                recipeId(),
                reviewId = review.id,
                isUseful = liked,
                onLoading = { isLoading ->
                    (reviewsAdapter().getItem(position) as? ReviewAdapter.ReviewWrapper.Review)?.isLoading = isLoading
                    reviewsAdapter().notifyItemChanged(position)
                },
                onReviewUpdated = {
                    val review = (reviewsAdapter().getItem(position) as? ReviewAdapter.ReviewWrapper.Review)
                    review?.apply {
                        // These are the values the row proposed, written after the server
                        // confirms.
                        isUseful = liked
                        likesCount = likeCount
                        reviewsAdapter().notifyItemChanged(position)
                    }
                },
                onError = { error ->
                    ErrorDialogs.showErrorToast(this@RecipeActivity, error, getString(R.string.error_review_liked))
                }
            )
        }
        else {
            // Logged-out users are sent to login.
            requestLogin(false)
        }
    }

    // UI binding

    private fun showRecipeSummary(summary: RecipeSummaryEntity) {
        // Fills only the header, hiding the info and sponsoring views until bindRecipe decides on
        // them. A count of zero uses a dedicated string without underline. Any other count uses
        // the plural form with the count as both quantity and format argument; for example, 3
        // selects the plural form for 3 and prints 3.
        recipeName = summary.title
        binding.expandedToolbar.info.visibility = View.GONE
        with(binding.expandedToolbar) {
            sponsoring.visibility = View.GONE
            title.text = summary.title
            rating.setRating(summary.rating)
            reviewsCount.text = SpannableString(
                if (summary.ratingCount == 0)
                    getString(R.string.recipe_toolbar_reviews_count_zero)
                else
                    resources.getQuantityString(
                        R.plurals.recipe_toolbar_reviews_count,
                        summary.ratingCount,
                        summary.ratingCount,
                    )
            ).apply {
                if (summary.ratingCount != 0) {
                    setSpan(UnderlineSpan(), 0, length, 0)
                }
            }
        }
    }

    /**
     * Runs after every load and every favorite change, so each step must tolerate running again.
     * Listeners are replaced, the toolbar and note listeners are detached first, and the flags
     * guard ad loading.
     */
    private fun bindRecipe(recipe: RecipeEntity) {
        recipeName = recipe.title
        with(binding) {
            setupToolbar()

            expandedToolbar.run {
                bindAuthor(recipe)

                // The info button appears only when both scores are present, the same condition
                // showInfoPopup checks before setting images.
                val visible = recipe.nutriScore != null && recipe.ecoScore != null
                info.visibility = if (visible) View.VISIBLE else View.GONE
                info.setOnClickListener { showInfoPopup(recipe) }

                title.text = recipe.title
                // Rating
                rating.setRating(recipe.rating)
                reviewsCount.text = SpannableString(
                    if (recipe.ratingCount == 0)
                        getString(R.string.recipe_toolbar_reviews_count_zero)
                    else
                        resources.getQuantityString(
                            R.plurals.recipe_toolbar_reviews_count,
                            recipe.ratingCount,
                            recipe.ratingCount,
                        )
                ).apply {
                    // Unlike showRecipeSummary, this applies the underline even when the count is
                    // zero.
                    setSpan(UnderlineSpan(), 0, length, 0)
                }
            }

            // Video or picture header

            recipe.video?.let { video ->
                ivVideoPlayer.visibility = View.VISIBLE
                if (video.thumbnailUrl != null) {
                    // A video header shows the thumbnail when one exists, otherwise a black
                    // background. Tapping it opens the player with the video read at click time.
                    ivMainPicture.setPictureUrl(recipe.video?.thumbnailUrl)
                }
                else {
                    ivMainPicture.setBackgroundColor(ContextCompat.getColor(this@RecipeActivity, R.color.black))
                }
                ivMainPicture.setOnClickListener {
                    recipe.video?.let { clickedVideo ->
                        startActivity(VideoPlayerActivity.createIntent(this@RecipeActivity, recipe, clickedVideo))
                    }
                }
            } ?: kotlin.run {
                // With no video, the first top picture becomes the main image and opens the
                // slideshow at index 0. With no pictures at all, a placeholder is shown and no
                // click is set.
                ivVideoPlayer.visibility = View.GONE
                if (recipe.topPictures.isNotEmpty()) {
                    ivMainPicture.setPicture(recipe.topPictures.first())
                    ivMainPicture.setOnClickListener { openSlideShow(recipe, 0) }
                }
                else {
                    ivMainPicture.setImageDrawable(ContextCompat.getDrawable(this@RecipeActivity, R.drawable.recipe_placeholder_corail))
                }
            }

            // Pictures

            if (recipe.topPictures.isEmpty()) {
                picturesLayout.bindPictures(emptyList(), recipe.picturesCount)
            }
            else {
                // Without a video, the first picture is already shown as the main picture
                picturesLayout.bindPictures(
                    recipe.topPictures.subList(if (recipe.video == null) 1 else 0, recipe.topPictures.size),
                    recipe.picturesCount,
                )
                // The strip gets the remaining pictures: with 4 top pictures and no video it shows
                // 3, and with a video it shows all 4. The add-picture listener is set only in this
                // branch, when top pictures exist.
                picturesLayout.bindRecipe(recipe, recipe.video != null, ::openSlideShow)
                picturesLayout.addPictureClickedListener = {
                    if (userSession().isLoggedIn()) {
                        uploadPicture()
                    }
                    else {
                        requestLogin(false)
                    }
                }
            }

            // Favorite
            updateFavoriteUi(recipe.books.isNotEmpty())

            // The total time in minutes; setTimes repeats it in the times block.
            tvTimer.text = getString(R.string.format_min, recipe.totalTime.toMinutes())
            tvDifficulty.text = recipe.difficulty.getDifficultyLabel(applicationContext)
            tvCost.text = recipe.cost.getCostLabel(applicationContext)

            illIngredients.setRecipe(recipe)
            ingredientsAdapter().setItems(recipe.utensils)
            // A new handler built with this recipe replaces the previous one on every bind.
            tabsIngredient.onTabSelectedListener = TabSelectionHandler(recipe)

            setTimes(
                totalTime = recipe.totalTime.toMinutes(),
                prepTime = recipe.preparationTime.toMinutes(),
                restTime = recipe.restTime.toMinutes(),
                cookTime = recipe.cookingTime.toMinutes(),
            )

            // The portion count is read from the ingredient layout at tap time, so the step screen
            // gets whatever count the user has chosen.
            cvStepByStep.setOnClickListener {
                startActivity(
                    RecipeStepByStepActivity.createIntent(
                        this@RecipeActivity,
                        recipe,
                        illIngredients.getPiecesCount(),
                        stepTrackingParams ?: emptyMap(),
                    )
                )
                AnalyticsDispatcher.trackRecipeStart()
            }

            // Each of these helpers sets its views directly from the recipe, so they run again on
            // every rebind.
            bindNote(recipe)
            bindSteps(recipe)
            bindRatingClicks(recipe)
            bindRecipeAuthor(recipe)
            bindReviews(recipe)

            bNewsLetter.setOnClickListener {
                AnalyticsDispatcher.trackCrmTouchpoint()
                // Opens the subscription page in whichever app handles ACTION_VIEW for that
                // address.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.recipes.example/reloaded/newsletter/subscribe")))
            }

            // Taboola
            val nutriScoreEnabled = (recipe.author as? AuthorEntity.AuthorBrandEntity)?.nutriscoreEnabled ?: true
            // The classic unit loads unless the author is a brand with nutriscoreEnabled false; a
            // person author or no author counts as enabled. It also needs a shareUrl. adLoaded is
            // set before loading, so a null unit still blocks later attempts.
            if (!adLoaded && nutriScoreEnabled) {
                recipe.shareUrl?.let { taboolaUrl ->
                    adLoaded = true
                    TaboolaManager.loadClassicUnit(this@RecipeActivity, taboolaUrl)?.let { classicUnit ->
                        taboolaContainer.addView(classicUnit)
                        classicUnit.fetchContent()
                    }
                }
            }
        }
    }

    /**
     * The section title joins the label and the count in two fonts. The top reviews replace the
     * adapter's items on each bind.
     */
    private fun bindReviews(recipe: RecipeEntity) {
        with(binding) {
            tvTitleReview.text = SpannableStringBuilder().apply {
                arrayOf(
                    getString(R.string.recipe_reviews).applyFont(this@RecipeActivity, R.font.filson_soft_regular),
                    SpannableString(" "),
                    getString(R.string.recipe_reviews_count, recipe.ratingCount).applyFont(this@RecipeActivity, R.font.filson_soft_light),
                ).forEach { span -> append(span) }
            }
            reviewsAdapter().setItems(recipe.topReviews.map { ReviewAdapter.ReviewWrapper.Review(it) })
            tvShowMoreReview.text = getString(R.string.recipe_show_more_reviews).applyFont(this@RecipeActivity, R.font.open_sans_semibold).apply {
                setSpan(UnderlineSpan(), 0, length, 0)
            }

            // The link is hidden when every review is already shown. For example, ratingCount 3
            // with 3 top reviews hides it, and 10 with 3 leaves it.
            if (recipe.ratingCount <= recipe.topReviews.size) {
                tvShowMoreReview.visibility = View.GONE
            }

            tvShowMoreReview.setOnClickListener { startActivity(ReviewsActivity.createIntent(this@RecipeActivity, recipe)) }
        }
    }

    /**
     * Without an author the whole author block is hidden. Otherwise it shows the picture, or the
     * first character of the name when there is no picture, and a button that lists the author's
     * recipes.
     */
    private fun bindRecipeAuthor(recipe: RecipeEntity) {
        with(binding) {
            // Authors
            if (recipe.author == null) {
                tvPictoAuthor.visibility = View.GONE
                civPictoAuthor.visibility = View.GONE
                tvAuthor.visibility = View.GONE
                tvAuthorShowRecipe.visibility = View.GONE
            }
            else {
                tvPictoAuthor.visibility = View.VISIBLE
                civPictoAuthor.visibility = View.VISIBLE
                tvAuthor.visibility = View.VISIBLE
                tvAuthorShowRecipe.visibility = View.VISIBLE

                civPictoAuthor.setPictureUrl(recipe.author?.picture, placeholderColor = R.color.transparent)
                if (recipe.author?.picture == null) {
                    tvPictoAuthor.text = recipe.author?.name()?.first()?.toString() ?: ""
                }
                tvAuthor.text = recipe.author?.name()
                tvAuthorShowRecipe.setOnClickListener {
                    recipe.author?.let { author ->
                        startActivity(RecipesListActivity.fromAuthor(this@RecipeActivity, author))
                        AnalyticsDispatcher.trackAuthorClick(recipe)
                    }
                }
            }

            // Notes
            if (recipe.authorNotes.isNullOrEmpty()) {
                tvNoteAuthorTitle.visibility = View.GONE
                tvNoteAuthorContent.visibility = View.GONE
            }
            else {
                // The author notes are inserted into a string resource, parsed as legacy HTML, and
                // their links become tappable through LinkMovementMethod.
                tvNoteAuthorContent.text = HtmlCompat.fromHtml(getString(R.string.recipe_note_author_content, recipe.authorNotes), HtmlCompat.FROM_HTML_MODE_LEGACY)
                tvNoteAuthorContent.movementMethod = LinkMovementMethod.getInstance()
            }
        }
    }

    private fun bindAuthor(recipe: RecipeEntity) {
        with(binding.expandedToolbar) {
            // The sponsoring block appears only for sponsored recipes with a known author. Both
            // author kinds use the same format string, and any other author kind gives null text.
            if (recipe.sponsored && recipe.author != null) {
                sponsoring.visibility = View.VISIBLE
                sponsoringAuthor.setOnClickListener {
                    recipe.author?.let { author ->
                        startActivity(RecipesListActivity.fromAuthor(this@RecipeActivity, author))
                        AnalyticsDispatcher.trackAuthorClick(recipe)
                    }
                }
                val sponsorUser = when (val author = recipe.author) {
                    is AuthorEntity.AuthorPersonEntity -> getString(R.string.recipe_sponsoring_author, author.name())
                    is AuthorEntity.AuthorBrandEntity -> getString(R.string.recipe_sponsoring_author, author.name())
                    else -> null
                }
                recipe.author?.picture?.let { sponsoringLogo.setPictureUrl(it, placeholderColor = R.color.transparent) }
                sponsoringAuthor.text = SpannableString(sponsorUser).apply {
                    setSpan(UnderlineSpan(), 0, length, 0)
                }
            }
            else {
                sponsoring.visibility = View.GONE
            }
        }
    }

    private fun bindNote(recipe: RecipeEntity) {
        // personalNote is the baseline the send button and the watcher compare against. It is
        // updated before setText, so on a rebind the previous watcher, still attached, sees equal
        // text and disables the button.
        personalNote = recipe.personalNote ?: ""
        with(binding) {
            etPersonalNote.setText(personalNote)
            // Logged-in users can edit and send the note. For everyone else the field does not
            // take focus, and both the field and the button lead to login.
            if (userSession().isLoggedIn()) {
                etPersonalNote.isLongClickable = true
                etPersonalNote.isCursorVisible = true
                etPersonalNote.isFocusable = true
                etPersonalNote.isFocusableInTouchMode = true
                etPersonalNote.setOnClickListener(null)

                // bottom buttons
                ibPersonalNote.setOnClickListener {
                    // Sends only when the text differs from the last saved note.
                    if (etPersonalNote.text.toString() != personalNote) {
                        sendPersonalNote(etPersonalNote.text.toString())
                    }
                }

            }
            else {
                etPersonalNote.isLongClickable = false
                etPersonalNote.isCursorVisible = false
                etPersonalNote.isFocusable = false
                etPersonalNote.isFocusableInTouchMode = false
                etPersonalNote.setOnClickListener { requestLogin(false) }

                // bottom buttons
                ibPersonalNote.setOnClickListener { requestLogin(false) }

            }
            // The old watcher is removed before the new one is added, so exactly one watcher stays
            // attached.
            personalNoteWatcher?.let { etPersonalNote.removeTextChangedListener(it) }
            val watcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    // The button is enabled only while the text differs from the saved note.
                    ibPersonalNote.isEnabled = s.toString() != personalNote
                }
            }
            personalNoteWatcher = watcher
            etPersonalNote.addTextChangedListener(watcher)
        }
    }

    /**
     * On success the returned recipe is passed to bindNote, which resets the baseline to the saved
     * text and disables the button again.
     */
    private fun sendPersonalNote(note: String) {
        recipeRepository().sendPersonalNote(
            recipeId(),
            note,
            { isLoading ->
                binding.etPersonalNote.isEnabled = !isLoading
                // INVISIBLE keeps the button's space in the layout while the spinner shows.
                binding.ibPersonalNote.visibility = if (isLoading) View.INVISIBLE else View.VISIBLE
                binding.pbPersonalNote.visibility = if (isLoading) View.VISIBLE else View.GONE
            },
            { recipe ->
                bindNote(recipe)
                Toast.makeText(this, getString(R.string.recipe_personal_note_sent), Toast.LENGTH_LONG).show()
            },
            { error ->
                Log.e("Fail to send personal note", error)
                ErrorDialogs.showErrorToast(this, error, getString(R.string.error_recipe_personal_note))
            },
        )
    }

    private fun bindSteps(recipe: RecipeEntity) {
        // Every step is wrapped with false for its second field on each bind.
        stepsAdapter().setItems(recipe.steps.map { RecipeStepsAdapter.StepEntityWrapper(it, false) })
    }

    private fun bindRatingClicks(recipe: RecipeEntity) {
        with(binding) {
            // Each star opens the rating screen with its own number, 1 to 5.
            ivRatingStar1.setOnClickListener { startActivity(RatingRecipeActivity.createIntent(this@RecipeActivity, recipe, 1)) }
            ivRatingStar2.setOnClickListener { startActivity(RatingRecipeActivity.createIntent(this@RecipeActivity, recipe, 2)) }
            ivRatingStar3.setOnClickListener { startActivity(RatingRecipeActivity.createIntent(this@RecipeActivity, recipe, 3)) }
            ivRatingStar4.setOnClickListener { startActivity(RatingRecipeActivity.createIntent(this@RecipeActivity, recipe, 4)) }
            ivRatingStar5.setOnClickListener { startActivity(RatingRecipeActivity.createIntent(this@RecipeActivity, recipe, 5)) }
        }
    }

    /**
     * The total time is always printed, even when it is 0. The other three print "-" when the
     * value is 0 or less; for example, a rest time of 0 shows the label, a line break and "-".
     */
    private fun setTimes(totalTime: Int, prepTime: Int, restTime: Int, cookTime: Int) {
        with(binding) {
            totalTimeText.text = SpannableStringBuilder().apply {
                arrayOf(
                    getString(R.string.recipe_total_time).applyFont(this@RecipeActivity, R.font.open_sans_semibold),
                    SpannableString(" "),
                    getString(R.string.format_min, totalTime).applyFont(this@RecipeActivity, R.font.open_sans_regular),
                ).forEach { span -> append(span) }
            }

            preparationTimeText.text = SpannableStringBuilder().apply {
                arrayOf(
                    getString(R.string.recipe_preparation_time).applyFont(this@RecipeActivity, R.font.open_sans_semibold),
                    SpannableString("\n"),
                    if (prepTime > 0)
                        getString(R.string.format_min, prepTime).applyFont(this@RecipeActivity, R.font.open_sans_regular)
                    else
                        "-"
                ).forEach { span -> append(span) }
            }

            restTimeText.text = SpannableStringBuilder().apply {
                arrayOf(
                    getString(R.string.recipe_rest_time).applyFont(this@RecipeActivity, R.font.open_sans_semibold),
                    SpannableString("\n"),
                    if (restTime > 0)
                        getString(R.string.format_min, restTime).applyFont(this@RecipeActivity, R.font.open_sans_regular)
                    else
                        "-"
                ).forEach { span -> append(span) }
            }

            cookTimeText.text = SpannableStringBuilder().apply {
                arrayOf(
                    getString(R.string.recipe_cook_time).applyFont(this@RecipeActivity, R.font.open_sans_semibold),
                    SpannableString("\n"),
                    if (cookTime > 0)
                        getString(R.string.format_min, cookTime).applyFont(this@RecipeActivity, R.font.open_sans_regular)
                    else
                        "-"
                ).forEach { span -> append(span) }
            }
        }
    }

    private fun setupClickListeners() {
        binding.run {
            // Both header taps collapse the toolbar without animation before scrolling to the
            // reviews title or the rating card.
            expandedToolbar.reviewsCount.setOnClickListener {
                toolbarLayout.setExpanded(false, false)
                scrollView.scrollBy(0, 1)
                scrollView.smoothScrollTo(0, tvTitleReview.top)
            }
            expandedToolbar.rating.setOnClickListener {
                toolbarLayout.setExpanded(false, false)
                scrollView.scrollBy(0, 1)
                scrollView.smoothScrollTo(0, cvRating.top)
            }
            // Logged-out users are sent to login instead of the picture picker.
            addPictureRatingLayout.setOnClickListener {
                if (userSession().isLoggedIn()) {
                    uploadPicture()
                } else {
                    requestLogin(false)
                }
            }
        }
    }

    /**
     * Public because bindRecipe passes it as a function reference to the pictures layout.
     */
    fun openSlideShow(recipe: RecipeEntity, position: Int) {
        startActivity(RecipeSlideShowActivity.createIntent(this, recipe, position))
    }

    /**
     * This when has no else branch, so adding a score constant makes this fail to compile until it
     * is mapped.
     */
    private fun nutriScoreDrawable(nutriScore: RecipeEntity.NutriScore): Int {
        return when (nutriScore) {
            RecipeEntity.NutriScore.A -> R.drawable.ic_nutriscore_a
            RecipeEntity.NutriScore.B -> R.drawable.ic_nutriscore_b
            RecipeEntity.NutriScore.C -> R.drawable.ic_nutriscore_c
            RecipeEntity.NutriScore.D -> R.drawable.ic_nutriscore_d
            RecipeEntity.NutriScore.E -> R.drawable.ic_nutriscore_e
        }
    }

    /**
     * Same exhaustive mapping for the eco score.
     */
    private fun ecoScoreDrawable(ecoScore: RecipeEntity.EcoScore): Int {
        return when (ecoScore) {
            RecipeEntity.EcoScore.A -> R.drawable.ic_ecoscore_a
            RecipeEntity.EcoScore.B -> R.drawable.ic_ecoscore_b
            RecipeEntity.EcoScore.C -> R.drawable.ic_ecoscore_c
            RecipeEntity.EcoScore.D -> R.drawable.ic_ecoscore_d
            RecipeEntity.EcoScore.E -> R.drawable.ic_ecoscore_e
        }
    }

    /**
     * The window is adjusted after show. Gravity is set to top and end, y is aligned with the info
     * button's y, and x becomes a margin from the end edge. The transparent background lets the
     * popup layout draw its own shape.
     */
    private fun showInfoPopup(recipe: RecipeEntity) {
        val dialog = Dialog(this)
        val popupBinding = RecipeNutriScoreBinding.inflate(layoutInflater)
        dialog.setContentView(popupBinding.root)
        if (recipe.nutriScore != null && recipe.ecoScore != null) {
            popupBinding.nutriScoreImage.setImageResource(nutriScoreDrawable(recipe.nutriScore!!))
            popupBinding.ecoScoreImage.setImageResource(ecoScoreDrawable(recipe.ecoScore!!))
        }
        popupBinding.closeIcon.setOnClickListener { dialog.dismiss() }
        dialog.show()

        dialog.window?.apply {
            setGravity(Gravity.TOP or Gravity.END)
            attributes?.y = binding.expandedToolbar.info.y.toInt()
            attributes?.x = context.resources.getDimensionPixelSize(R.dimen.recipe_info_popup_marginX)
            setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        // The click is tracked only when a nutri score exists.
        recipe.nutriScore?.let { nutriScore -> AnalyticsDispatcher.trackNutriscoreClick(nutriScore) }
    }

    /**
     * isLoading and isUseful are passed through as the review row supplied them. On success every
     * row is redrawn.
     */
    private fun sendReviewReport(review: ReviewEntity, isLoading: Boolean, isUseful: Boolean) {
        reviewRepository().updateReview(
            recipeId(),
            review,
            isLoading,
            isUseful,
            { isReporting -> if (isReporting) binding.loaderImage.start() else binding.loaderImage.stop() },
            { reviewsAdapter().notifyDataSetChanged() },
            { error -> ErrorDialogs.showErrorToast(this, error, getString(R.string.error_recipe_default)) },
        )
    }

    /**
     * Nothing is sent unless the user confirms with OK.
     */
    fun showReportReviewDialog(review: ReviewEntity, isLoading: Boolean, isUseful: Boolean) {
        AlertDialog.Builder(this)
            .setTitle(R.string.review_report_title)
            .setMessage(R.string.review_report_message)
            .setPositiveButton(android.R.string.ok) { _, _ -> sendReviewReport(review, isLoading, isUseful) }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
            .show()
    }

    /**
     * After a successful upload the recipe is refreshed in full so the new picture appears.
     * Because isFirstLoad is false, the refresh does not track analytics, and bannersRequested
     * keeps banners from loading again.
     */
    private fun uploadPicture() {
        pickPicture(this) { file ->
            recipeRepository().uploadRecipePicture(
                recipeId(),
                file,
                { isLoading -> if (isLoading) binding.loaderImage.start() else binding.loaderImage.stop() },
                { loadRecipe(refresh = true) },
                { error -> ErrorDialogs.showErrorToast(this, error, getString(R.string.error_recipe_default)) },
            )
        }
    }

    private fun setupToolbar() {
        with(binding) {
            // Removes the listener added by the previous bind before adding a new one.
            toolbarOffsetListener?.let { toolbarLayout.removeOnOffsetChangedListener(it) }
            val offsetListener = CollapsingToolbarOffsetListener(toolbar, collapsingToolbarLayout) { isCollapsed ->
                collapsingToolbarLayout.title = if (isCollapsed) recipeName else ""
            }
            toolbarOffsetListener = offsetListener
            toolbarLayout.addOnOffsetChangedListener(offsetListener)
            collapsingToolbarLayout.setExpandedTitleColor(Color.TRANSPARENT)
            collapsingToolbarLayout.setCollapsedTitleTextColor(ContextCompat.getColor(this@RecipeActivity, R.color.white))
        }
    }

    /**
     * Shows the loader overlay and hides the header rating and review views while loading, and
     * reverses all three when done.
     */
    private fun setLoading(isLoading: Boolean) {
        with(binding) {
            if (isLoading) {
                clLoader.visibility = View.VISIBLE

                loaderImage.start()
                expandedToolbar.review.visibility = View.GONE
                expandedToolbar.rating.visibility = View.GONE
            }
            else {
                clLoader.visibility = View.GONE

                loaderImage.stop()
                expandedToolbar.review.visibility = View.VISIBLE
                expandedToolbar.rating.visibility = View.VISIBLE
            }
        }
    }

    /**
     * A tablet gets 5 columns in landscape and 4 in portrait; any other device gets 3.
     */
    private fun computeSpanCount(): Int {
        return if (OrientationUtils.isTablet(this)) {
            if (OrientationUtils.isLandscape(resources)) 5 else 4
        }
        else {
            3
        }
    }

    override fun getScreen(): Screen = Screen.RECIPE

    /**
     * Returns the interstitial flag from the intent, which defaults to true.
     */
    override fun isNavigationAllowed(): Boolean = allowInterstitialLazy.value

    override fun onProfileLoaded(profileEntity: ProfileEntity) {
        // Reloads with isFirstLoad true, so the view and ingredients are tracked again when the
        // profile loads.
        loadRecipe(refresh = true, isFirstLoad = true)
    }

    /**
     * The last note saved on the server, set by bindNote. It is public and declared after the
     * methods that use it.
     */
    var personalNote: String = ""

}

// Loads the dynamic feed banner into its container, ignoring load errors
internal suspend fun RecipeActivity.adLoadCoroutine(keyValues: Map<String, Any>) {
    // Works on a copy, so the caller's map is not changed. An existing "index" key is overwritten
    // with "1".
    val customKeyValueList = keyValues.toMutableMap().apply {
        put("index", "1")
    }

    AdLoader.loadBanner(
        binding.adDynContainer,
        AdType.BANNER_RECIPE_DYNFEED,
        customKeyValueList,
        ""
    ).catch { }.collect { }
}
