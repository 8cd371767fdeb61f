/*
 * Carries AuthHeaderProvider; ReviewRepositoryProvider resolves ReviewRepository's
 * authHeaderProvider through it.
 */
package app.di

import ak.o_2
import request.AuthHeaderProvider

class ReviewRepositoryDependencyToken : o_2<AuthHeaderProvider>()
