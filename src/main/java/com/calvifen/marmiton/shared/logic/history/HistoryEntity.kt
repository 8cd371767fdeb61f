/*
 * Wraps a value with its recording instant, serializable by kotlinx.serialization and Java.
 */
package com.calvifen.marmiton.shared.logic.history

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

@Serializable
data class HistoryEntity<T>(
    private val dateTime: Instant,
    val data: T
) : java.io.Serializable
