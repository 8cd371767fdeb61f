package com.calvifen.marmiton.shared.logic.flymenu

import java.io.Serializable

/**
 * A store of the shopping partner, with how many of the wanted products it has.
 */
data class FMStoreEntity(
    val id: String,
    val name: String,
    val address: String,
    val latitude: Double,
    val longitude: Double,
    val isDrive: Boolean,
    val isDelivery: Boolean,
    val distance: Double,
    val availableCount: Int,
    val totalCount: Int,
    val logo: String?
) : Serializable
