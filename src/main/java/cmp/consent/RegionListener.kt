package cmp.consent

import android.content.Context

/** Told by the CMP when the user's consents changed and when a consent round is over. */
interface RegionListener {
    fun onConsentsUpdated(context: Context, asSettings: Boolean)
    fun onCompletion(context: Context)
}
