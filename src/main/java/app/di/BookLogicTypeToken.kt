/*
 * A separate o_2 subclass carrying BookRepository, the same type argument as BookLogicToken.
 */
package app.di

import ak.o_2
import com.calvifen.marmiton.shared.logic.book.BookRepository

class BookLogicTypeToken : o_2<BookRepository>()
