package app.ui

import android.os.Bundle

/**
 * Fills a Bundle one entry at a time; get hands back the Bundle filled so far.
 */
class BundleBuilder private constructor() {
    private val bundle = Bundle()

    fun putString(key: String, value: String?): BundleBuilder = apply { bundle.putString(key, value) }

    fun get(): Bundle = bundle

    companion object {
        fun create(): BundleBuilder = BundleBuilder()
    }
}
