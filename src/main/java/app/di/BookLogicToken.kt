/*
 * Fixes BookRepository as its o_2 type argument, like BookLogicTypeToken.
 */
package app.di

import ak.o_2
import com.calvifen.marmiton.shared.logic.book.BookRepository

class BookLogicToken : o_2<BookRepository>()
