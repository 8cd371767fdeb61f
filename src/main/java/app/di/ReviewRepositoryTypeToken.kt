package app.di

import ak.o_2
import com.calvifen.marmiton.shared.data.repository.ReviewRepository

/**
 * Empty o_2 subclass that only fixes the type argument ReviewRepository.
 */
class ReviewRepositoryTypeToken : o_2<ReviewRepository>()
