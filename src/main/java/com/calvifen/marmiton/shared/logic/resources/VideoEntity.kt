/*
 * Describes one video keyed by a non-null dailymotionId, with every other field nullable, and can
 * be serialized both by kotlinx.serialization, using InstantSerializer for uploadDate, and by Java
 * serialization.
 */
package com.calvifen.marmiton.shared.logic.resources

import java.time.Instant
import kotlinx.serialization.Serializable
import time.serialization.InstantSerializer

@Serializable
data class VideoEntity(
    val dailymotionId: String,
    val thumbnailUrl: PictureUrlEntity?,
    @Serializable(with = InstantSerializer::class)
    val uploadDate: Instant?,
    val title: String?,
    val editor: String?,
    val url: String?,
    val adsParams: String?
) : java.io.Serializable
