/*
 * Fixes ReviewRepository as the type argument for ReviewLogicProvider's repository lookup.
 */
package app.di

import ak.o_2
import com.calvifen.marmiton.shared.data.repository.ReviewRepository

class ReviewLogicRepositoryToken : o_2<ReviewRepository>()
