/*
 * hasNonOverlap is true when either collection has an element the other lacks; toBundle copies
 * each string pair into a Bundle.
 */
package app.ui

import android.os.Bundle

fun Collection<*>.hasNonOverlap(other: Collection<*>) =
    subtract(other).isNotEmpty() || other.subtract(this).isNotEmpty()

fun Map<String, String>.toBundle(): Bundle {
    val bundle = Bundle()
    entries.forEach { entry ->
        bundle.putString(entry.key, entry.value)
    }
    return bundle
}
