package app.di

import ak.o_2
import com.calvifen.marmiton.shared.logic.review.ReviewManager

/**
 * Empty o_2 subclass with type argument ReviewManager, the same as ReviewLogicTypeToken.
 */
class ReviewLogicTypeToken3 : o_2<ReviewManager>()
