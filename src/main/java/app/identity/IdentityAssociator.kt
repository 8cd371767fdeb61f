/*
 * Declares one call that associates an identity and type with optional information.
 */
package app.identity

import tuple.e_2

interface IdentityAssociator {
    fun associateIdentity(id: e_2<String>, identifyType: String, identityInfo: Map<String, Any> = emptyMap())
}
