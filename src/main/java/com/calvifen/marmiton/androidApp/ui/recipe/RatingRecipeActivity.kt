/*
 * Shows a recipe's picture and title, lets the user pick a one-to-five star rating and type a
 * comment, then posts both as a review of that recipe. The recipe and starting rating arrive as
 * intent extras that createIntent writes and onCreate reads back. Star taps change the shared
 * rating field through setRating, which redraws all five stars. The send button only checks login
 * through the account presenter and then hands the rating and comment to the review presenter. The
 * screen closes on success, and onDestroy cancels both presenters' scopes.
 */
package com.calvifen.marmiton.androidApp.ui.recipe

import account.AccountPresenter
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import v.ToolbarActivity
import app.binding.RatingRecipeBinding
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.shared.logic.recipe.RecipeEntity
import app.core.PresenterLocator
import review.actions.ReviewActionsViewModel
import tracking.Screen
import app.ui.ErrorDialogs
import app.ui.setPicture

class RatingRecipeActivity : ToolbarActivity() {

    private lateinit var binding: RatingRecipeBinding
    /**
     * Both presenters are resolved lazily from PresenterLocator, so they are only fetched on first
     * use, such as the login check on send or the cancel in onDestroy.
     */
    private val reviewController: AccountPresenter by lazy { PresenterLocator.getAccountPresenter() }
    private val reviewRepository: ReviewActionsViewModel by lazy { PresenterLocator.getReviewPresenter() }

    /**
     * Read lazily from the extras and force-cast to a non-null RecipeEntity, so the activity must
     * be started with EXTRA_RECIPE set, as createIntent does; without it the first access throws.
     */
    private val recipe by lazy { intent.extras?.get(RatingRecipeActivity.EXTRA_RECIPE) as RecipeEntity }

    override fun getScreen(): Screen = Screen.RECIPE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = RatingRecipeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        //Configure ActionBar
        setHomeUpEnabled(true)
        title = getString(R.string.rating_and_comment_title)

        // Must run after the binding is inflated, because setRating redraws the star views; a
        // missing extra falls back to 1, the same default createIntent uses.
        setRating(intent.getIntExtra(RatingRecipeActivity.EXTRA_RATING, 1))

        //Configure Submit Button
        binding.sendButton.isEnabled = false

        //Configuration headers
        binding.pictureImage.setPicture(recipe.topPictures.firstOrNull())
        binding.nameText.text = recipe.title

        //Comment edit text
        binding.commentEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable) {
                // Re-evaluated after every edit, so a comment of only spaces or line breaks keeps
                // sending disabled.
                binding.sendButton.isEnabled = binding.commentEditText.text.isNotBlank()
            }
        })

        binding.ratingStar1.setOnClickListener { setRating(1) }

        binding.ratingStar2.setOnClickListener { setRating(2) }

        binding.ratingStar3.setOnClickListener { setRating(3) }

        binding.ratingStar4.setOnClickListener { setRating(4) }

        binding.ratingStar5.setOnClickListener { setRating(5) }

        binding.sendButton.setOnClickListener {
            if (reviewController.isLoggedIn()) {
                // Sends whatever rating the last star tap (or the intent extra) left in the rating
                // field.
                submitReview(rating, binding.commentEditText.text.toString())
            } else {
                // When the user is not logged in, nothing is posted and the typed comment stays in
                // place.
                requestLogin(false)
            }
        }
    }

    /**
     * Starts at 1 at construction and is overwritten in onCreate by the intent's rating before any
     * star is drawn.
     */
    private var rating: Int = 1

    private fun setRating(rating: Int) {
        this.rating = rating
        updateStars()
    }

    /**
     * Resets all five stars to the empty icon and tint, then fills every star whose position is at
     * or below the rating. For rating 3, stars 1 to 3 are full and 4 and 5 are empty; for a value
     * outside 1..5, such as 0 or 7, all stay empty.
     */
    private fun updateStars() {
        binding.ratingStar1.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_star_empty))
        binding.ratingStar1.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.starRatingEmptyTint))
        binding.ratingStar2.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_star_empty))
        binding.ratingStar2.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.starRatingEmptyTint))
        binding.ratingStar3.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_star_empty))
        binding.ratingStar3.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.starRatingEmptyTint))
        binding.ratingStar4.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_star_empty))
        binding.ratingStar4.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.starRatingEmptyTint))
        binding.ratingStar5.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_star_empty))
        binding.ratingStar5.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.starRatingEmptyTint))

        if (rating in 1..5) {
            binding.ratingStar1.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_star_full))
            binding.ratingStar1.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.starRatingFullTint))
        }
        if (rating in 2..5) {
            binding.ratingStar2.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_star_full))
            binding.ratingStar2.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.starRatingFullTint))
        }
        if (rating in 3..5) {
            binding.ratingStar3.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_star_full))
            binding.ratingStar3.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.starRatingFullTint))
        }
        if (rating in 4..5) {
            binding.ratingStar4.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_star_full))
            binding.ratingStar4.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.starRatingFullTint))
        }
        // The range 5..5 holds only when the rating is exactly 5.
        if (rating in 5..5) {
            binding.ratingStar5.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_star_full))
            binding.ratingStar5.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.starRatingFullTint))
        }
    }

    override fun onDestroy() {
        // The account and review presenters' scopes are cancelled before the superclass teardown runs.
        reviewController.cancelScope()
        reviewRepository.cancelScope()
        super.onDestroy()
    }

    private fun submitReview(rating: Int, comment: String) {
        // onLoading swaps the progress indicator and the send button, using INVISIBLE so the
        // layout keeps its space. Success shows a toast and closes the screen. An error only shows
        // a dialog, leaving the screen open with its rating and comment so the user can send
        // again.
        reviewRepository.postReview(
                recipeId = recipe.id,
                rating = rating,
                comment = comment,
                onLoading = { isLoading ->
                    binding.ratingProgress.visibility = if (isLoading) View.VISIBLE else View.INVISIBLE
                    binding.sendButton.visibility = if (isLoading) View.INVISIBLE else View.VISIBLE
                },
                onReviewPosted = {
                    Toast.makeText(this, getString(R.string.rating_and_comment_send_toast), Toast.LENGTH_LONG).show()
                    finish()
                },
                onError = { throwable ->
                    ErrorDialogs.showErrorDialog(this, throwable, getString(R.string.error_rating_not_sent), null)
                }
        )
    }

    companion object {
        /**
         * The keys are private, so callers outside this class set the extras only through
         * createIntent.
         */
        private const val EXTRA_RECIPE = "RatingRecipeActivity.EXTRA_RECIPE"
        private const val EXTRA_RATING = "RatingRecipeActivity.EXTRA_RATING"

        /**
         * The rating defaults to 1, matching the fallback onCreate uses when reading EXTRA_RATING.
         */
        fun createIntent(context: Context, recipe: RecipeEntity, rating: Int = 1): Intent {
            return Intent(context, RatingRecipeActivity::class.java)
                    .putExtra(EXTRA_RECIPE, recipe)
                    .putExtra(EXTRA_RATING, rating)
        }
    }
}
