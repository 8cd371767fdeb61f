/*
 * Empty o_2 subclass that only fixes the type argument ReviewActionsViewModel.
 */
package app.di

import ak.o_2
import review.actions.ReviewActionsViewModel

class BookTypeToken : o_2<ReviewActionsViewModel>()
