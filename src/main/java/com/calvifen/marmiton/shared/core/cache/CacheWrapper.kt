package com.calvifen.marmiton.shared.core.cache

import kotlinx.datetime.Clock
import kotlinx.serialization.Serializable

/**
 * Stored next to the payload so asFlow can compare its age with a ttl.
 */
@Serializable
data class CacheWrapper<out T>(
    val data: T,
    // Defaults to the current time in epoch milliseconds
    val cachedDate: Long = Clock.System.now().toEpochMilliseconds()
)
