package app.di

import ak.o_2
import com.calvifen.marmiton.shared.data.repository.ReviewRepository

/**
 * Empty o_2 subclass with type argument ReviewRepository, the same as ReviewRepositoryTypeToken.
 */
class ReviewRepositoryTypeToken2 : o_2<ReviewRepository>()
