/*
 * Shows a paginated list of one recipe's reviews and lets the user like a review, report it, or
 * open the rating screen. The recipe comes in as an intent extra built by createIntent. onCreate
 * wires the adapter, an endless scroll listener that calls loadReviews for each new page, and the
 * rating card and star buttons. loadReviews replaces the list and rewrites the title with the
 * total count for page 1, and appends rows for later pages. Likes and reports go through the
 * review presenter, and both presenters have cancel() called in onDestroy.
 */
package com.calvifen.marmiton.androidApp.ui.recipe

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import v.ToolbarActivity
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.shared.logic.recipe.RecipeEntity
import com.calvifen.marmiton.shared.logic.review.ReviewEntity
import com.calvifen.marmiton.shared.logic.review.ReviewManager
import app.core.PresenterLocator
import app.binding.ReviewsActivityBinding
import io.didomi.sdk.Log
import app.list.EndlessScrollListener
import app.list.InsetDividerDecoration
import tracking.Screen
import app.ui.ErrorDialogs
import app.ui.applyFont

class ReviewsActivity : ToolbarActivity() {

    override fun getScreen(): Screen = Screen.RECIPE

    private lateinit var binding: ReviewsActivityBinding

    /**
     * Built lazily on first use in onCreate; report taps from a row are routed to
     * showReportDialog.
     */
    private val adapter by lazy {
        ReviewAdapter(
            context = this,
            adsIndex = listOf(1),
            onReportReviewClicked = ::showReportDialog
        )
    }

    private val reviewService by lazy { PresenterLocator.reviewPresenter }

    private val authManager by lazy { PresenterLocator.accountPresenter }

    /**
     * Precondition: the activity must be started with this extra, under the same key that
     * createIntent uses. The non-null cast fails on first access if the extra is absent or of
     * another type.
     */
    private val recipe by lazy { intent.extras?.get("RecipeActivity.EXTRA_RECIPE") as RecipeEntity }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ReviewsActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setHomeUpEnabled(true)

        setTitle(getString(R.string.recipe_reviews).applyFont(this, R.font.open_sans_semibold))

        adapter.likeReviewListener = { entity, position, isUseful, oldLikes ->
            setReviewLiked(entity, position, isUseful, oldLikes)
        }

        val layout = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        binding.reviews.layoutManager = layout
        binding.reviews.addItemDecoration(InsetDividerDecoration(this, null))
        binding.reviews.adapter = adapter

        // The listener supplies the page number for loadReviews and reads the current size from
        // adapter.itemCount.
        binding.reviews.addOnScrollListener(object : EndlessScrollListener(layout) {
            override fun onLoadMore(page: Int, totalItemCount: Int, view: RecyclerView?) {
                loadReviews(page)
            }

            override fun getTotalItemCount(): Int = adapter.itemCount
        })

        // Page 1 replaces the adapter contents and sets the title with the review count.
        loadReviews(page = 1)

        // Open ratings activity
        binding.ratingCard.setOnClickListener {
            startActivity(RatingRecipeActivity.createIntent(this, recipe))
        }

        // Click on stars
        binding.ratingStar1.setOnClickListener {
            // Each star button opens the rating screen with that star value, 1 to 5, preselected;
            // the card above opens it without one.
            startActivity(RatingRecipeActivity.createIntent(this, recipe, 1))
        }
        binding.ratingStar2.setOnClickListener {
            startActivity(RatingRecipeActivity.createIntent(this, recipe, 2))
        }
        binding.ratingStar3.setOnClickListener {
            startActivity(RatingRecipeActivity.createIntent(this, recipe, 3))
        }
        binding.ratingStar4.setOnClickListener {
            startActivity(RatingRecipeActivity.createIntent(this, recipe, 4))
        }
        binding.ratingStar5.setOnClickListener {
            startActivity(RatingRecipeActivity.createIntent(this, recipe, 5))
        }
    }

    override fun onDestroy() {
        // Both presenters are cancelled before the activity is torn down.
        reviewService.cancel()
        authManager.cancel()
        super.onDestroy()
    }

    /**
     * Rows are looked up by adapter position each time a callback fires, so the update lands on
     * whatever row sits at that position then; the as? cast skips rows that are not reviews.
     * Without a login, nothing is sent and a login request is made instead.
     */
    private fun setReviewLiked(entity: ReviewEntity, position: Int, isUseful: Boolean, oldLikes: Int) {
        if (authManager.isLoggedIn()) {
            reviewService.markReviewUseful(
                recipeId = recipe.id,
                reviewId = entity.id,
                isUseful = isUseful,
                onLoading = { isLoading ->
                    (adapter.getItem(position) as? ReviewAdapter.ReviewWrapper.Review)?.let {
                        it.isLoading = isLoading
                    }
                    adapter.notifyItemChanged(position)
                },
                onSuccess = {
                    (adapter.getItem(position) as? ReviewAdapter.ReviewWrapper.Review)?.let {
                        it.isUseful = isUseful
                        // The row takes the isUseful flag and like count that the adapter passed
                        // in, and only after the server call succeeds.
                        it.likesCount = oldLikes
                        adapter.notifyItemChanged(position)
                    }
                },
                onError = {
                    ErrorDialogs.showErrorDialog(this, it, getString(R.string.error_review_liked))
                }
            )
        } else {
            requestLogin(false)
        }
    }

    /**
     * updateReview is only called when the user confirms with OK. Its login callback shows the
     * alert bar when logged in and dismisses the dialog otherwise. Success reloads page 1, which
     * resets the list and the title.
     */
    private fun showReportDialog(entity: ReviewEntity, isUseful: Boolean, isAbusive: Boolean) {
        AlertDialog.Builder(this)
            .setTitle(R.string.review_report_title)
            .setMessage(R.string.review_report_message)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                reviewService.updateReview(
                    recipeId = recipe.id,
                    entity = entity,
                    isUseful = isUseful,
                    isAbusive = isAbusive,
                    isLoggedIn = { loggedIn ->
                        if (loggedIn) {
                            showAlertBar()
                        } else {
                            dismissDialog()
                        }
                    },
                    onSuccess = { loadReviews(1) },
                    onError = { error ->
                        Log.e("Fail to report review", error)
                        ErrorDialogs.showErrorToast(this, error)
                    }
                )
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
            .show()
    }

    private fun loadReviews(page: Int) {
        // Pages start at 1, so a page value of 0 is ignored.
        if (page == 0) {
            return
        }
        // Fetches 20 reviews per page, newest first, across every star value from 5 down to 1.
        reviewService.fetchReviews(
            recipeId = recipe.id,
            sort = ReviewManager.ReviewSort.NEWEST,
            page = page,
            limit = 20,
            stars = listOf(5, 4, 3, 2, 1),
            onStartAds = adapter::refreshAds,
            onSucceed = { paginated ->

                val newWrappers = paginated.data?.map { ReviewAdapter.ReviewWrapper.Review(it) }
                    ?: emptyList()

                if (paginated.page != 1) {
                    adapter.addAll(newWrappers)
                } else {
                    adapter.setItems(newWrappers)
                    // The title is the semibold label, a space, then the count string in regular
                    // weight, formatted with paginated.totalItems.
                    val title: CharSequence = SpannableStringBuilder().apply {
                        append(getString(R.string.recipe_reviews).applyFont(this@ReviewsActivity, R.font.open_sans_semibold))
                        append(SpannableString(" "))
                        append(getString(R.string.recipe_reviews_count, paginated.totalItems).applyFont(this@ReviewsActivity, R.font.open_sans_regular))
                    }
                    setTitle(title)
                }

            },
            onError = {
                Log.e("Fail to load reviews with id ${recipe.id}", it)
                ErrorDialogs.showErrorDialog(this, it, getString(R.string.error_review_default)) {
                    finish()
                }
            }
        )
    }

    companion object Launcher {
        /**
         * The extra key must match the one read by the recipe property.
         */
        fun createIntent(context: Context, recipe: RecipeEntity): Intent {
            return Intent(context, ReviewsActivity::class.java)
                .putExtra("RecipeActivity.EXTRA_RECIPE", recipe)
        }
    }
}
