package app.ui

import android.content.Context

/** The screens' and components' name for [ExternalLinkOpener.open]. */
fun Context.openExternalLink(url: String) = ExternalLinkOpener.open(this, url)
