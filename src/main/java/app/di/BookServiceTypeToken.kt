/*
 * A distinct o_2 subclass whose type argument, BookService, matches BookServiceToken's.
 */
package app.di

import ak.o_2
import app.api.BookService

class BookServiceTypeToken : o_2<BookService>()
