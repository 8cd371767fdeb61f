/*
 * Fixes BookService as its o_2 type argument, like BookServiceTypeToken.
 */
package app.di

import ak.o_2
import app.api.BookService

class BookServiceToken : o_2<BookService>()
