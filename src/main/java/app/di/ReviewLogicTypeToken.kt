package app.di

import ak.o_2
import com.calvifen.marmiton.shared.logic.review.ReviewManager

/**
 * Empty o_2 subclass that only fixes the type argument ReviewManager.
 */
class ReviewLogicTypeToken : o_2<ReviewManager>()
