/*
 * Returns a new random UUID as a string on each call.
 */
package welredor.core

import java.util.UUID

internal object UuidGenerator {

    fun randomId(): String {
        return generateUuid()
    }

    private fun generateUuid() =
        UUID.randomUUID().toString()
}
