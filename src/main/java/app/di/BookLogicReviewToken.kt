/*
 * Fixes ReviewManager as the type argument; BookLogicProvider resolves reviewManager through it.
 */
package app.di

import ak.o_2
import com.calvifen.marmiton.shared.logic.review.ReviewManager

class BookLogicReviewToken : o_2<ReviewManager>()
