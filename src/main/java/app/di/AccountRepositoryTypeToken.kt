/*
 * Records AccountRepository in its generic superclass by subclassing o_2 with it.
 */
package app.di

import ak.o_2
import com.calvifen.marmiton.shared.data.repository.AccountRepository

class AccountRepositoryTypeToken : o_2<AccountRepository>()
