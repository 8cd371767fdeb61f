/*
 * Exposes the Google thumbnail ad under a Gam name, leaving width and height null when they are
 * omitted.
 */
package com.ogury.mobileads

import android.content.Context

class OguryThumbnailAdForGam(
    context: Context,
    adUnitId: String,
    width: Int?,
    height: Int?
) : OguryThumbnailAdForGoogle(context, adUnitId, width, height) {

    constructor(context: Context, adUnitId: String) : this(context, adUnitId, null, null)
}
