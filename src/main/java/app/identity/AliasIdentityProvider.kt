/*
 * Forwards alias provider callbacks to an identity store. A provided identity is stored as Some
 * under its tag, a cleared identity as None, and errors go to the reporter.
 */
package app.identity

import app.reporting.ErrorReporter
import tuple.None
import tuple.Some
import com.welredor.android.identity.AliasProvider

internal class AliasIdentityProvider(
    private val aliasStorage: IdentityAssociator,
    private val errorReporter: ErrorReporter
) : AliasProvider.Callback {

    override fun onIdentityProvided(tag: String, identity: String) {
        aliasStorage.associateIdentity(Some(identity), tag)
    }

    override fun onError(tag: String, throwable: Throwable) {
        errorReporter.report("Error in alias provider '$tag", throwable)
    }

    override fun onIdentityCleared(tag: String) {
        aliasStorage.associateIdentity(None, tag)
    }
}
