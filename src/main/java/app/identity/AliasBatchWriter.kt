/*
 * Passes each alias in the list to the identity associator, with its identity wrapped as an
 * optional value and its tag.
 */
package app.identity

import com.welredor.android.Alias
import tuple.toOption

internal class AliasBatchWriter(
    private val aliasStorage: IdentityAssociator
) {
    fun applyAliases(aliases: List<Alias>) {
        aliases.forEach {
            aliasStorage.associateIdentity(it.identity.toOption(), it.tag)
        }
    }
}
