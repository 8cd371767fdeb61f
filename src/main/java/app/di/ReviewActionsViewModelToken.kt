/*
 * Carries ReviewActionsViewModel, the type BookLogicProvider constructs, as its type argument.
 */
package app.di

import ak.o_2
import review.actions.ReviewActionsViewModel

class ReviewActionsViewModelToken : o_2<ReviewActionsViewModel>()
