/*
 * An alias source built with "default" whose setIdentity forwards to the inherited setAlias.
 */
package app.identity

import com.welredor.android.identity.AliasSource

class DefaultIdentity
    : AliasSource("default")
{
    fun setIdentity(identity: String) {
        setAlias(identity)
    }

    companion object
}
