package com.calvifen.marmiton.androidApp.ui.recipe

import com.calvifen.marmiton.shared.logic.review.ReviewEntity

/**
 * Handles user submitting review feedback.
 *
 * Forwards the review report to the activity.
 */
class ReviewSubmitHandler(
    private val activity: RecipeActivity
) : (ReviewEntity, Boolean, Boolean) -> Unit {

    override fun invoke(review: ReviewEntity, isReported: Boolean, isLiked: Boolean) {
        // Both flags are forwarded unchanged; this class only adapts the call to a function type.
        activity.showReportReviewDialog(review, isReported, isLiked)
    }
}
