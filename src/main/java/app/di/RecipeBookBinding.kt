/*
 * Builds a RecipeViewModel from seven dependencies fetched through the h_2 argument, each
 * requested with its own nested o_2 token class. They are passed in this order: RecipeRepository,
 * BookRepository, BookStore, ReviewManager, HistoryManager, MyWeekManager and AccountManager.
 * RecipeRepository is the type that RecipeLogicBinding produces.
 */
package app.di

import app.account.AccountManager
import ak.d_2
import ak.i_2
import ak.o_2
import ak.r_2
import bookstore.BookStore
import com.calvifen.marmiton.shared.logic.book.BookRepository
import com.calvifen.marmiton.shared.logic.history.HistoryManager
import com.calvifen.marmiton.shared.logic.myweek.MyWeekManager
import com.calvifen.marmiton.shared.logic.recipe.RecipeRepository
import com.calvifen.marmiton.shared.logic.review.ReviewManager
import app.recipe.RecipeViewModel
import yj.h_2

internal object RecipeBookBinding : (h_2<*>) -> RecipeViewModel {
    /**
     * These token classes are nested here, so they are distinct classes from top-level tokens with
     * the same type argument, such as RecipeLogicTypeToken2.
     */
    class RecipeLogicTypeToken : o_2<RecipeRepository>()
    class BookLogicTypeToken : o_2<BookRepository>()
    class BookStoreTypeToken : o_2<BookStore>()
    class ReviewLogicTypeToken2 : o_2<ReviewManager>()
    class HistoryLogicTypeToken : o_2<HistoryManager>()
    class MyWeekLogicTypeToken : o_2<MyWeekManager>()
    class SessionTypeToken2 : o_2<AccountManager>()

    /**
     * Argument order must match the RecipeViewModel constructor. Arguments are evaluated left to
     * right, so the seven lookups run in the order listed.
     */
    override fun invoke(provider: h_2<*>): RecipeViewModel {
        return RecipeViewModel(
            provider.c()
                .f(d_2(r_2.d(RecipeLogicTypeToken().a()) as i_2<RecipeRepository>, RecipeRepository::class.java), null),
            provider.c()
                .f(d_2(r_2.d(BookLogicTypeToken().a()) as i_2<BookRepository>, BookRepository::class.java), null),
            provider.c()
                .f(d_2(r_2.d(BookStoreTypeToken().a()) as i_2<BookStore>, BookStore::class.java), null),
            provider.c()
                .f(d_2(r_2.d(ReviewLogicTypeToken2().a()) as i_2<ReviewManager>, ReviewManager::class.java), null),
            provider.c()
                .f(d_2(r_2.d(HistoryLogicTypeToken().a()) as i_2<HistoryManager>, HistoryManager::class.java), null),
            provider.c()
                .f(d_2(r_2.d(MyWeekLogicTypeToken().a()) as i_2<MyWeekManager>, MyWeekManager::class.java), null),
            provider.c()
                .f(d_2(r_2.d(SessionTypeToken2().a()) as i_2<AccountManager>, AccountManager::class.java), null)
        )
    }
}
