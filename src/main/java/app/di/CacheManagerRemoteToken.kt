/*
 * Carries SessionManager; CacheManagerProvider resolves its sessionManager argument through this.
 */
package app.di

import ak.o_2
import app.account.SessionManager

class CacheManagerRemoteToken : o_2<SessionManager>()
