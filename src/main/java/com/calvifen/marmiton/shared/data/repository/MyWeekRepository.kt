/*
 * Holds an AuthHeaderProvider client and a serializable payload pairing a date string with recipe
 * strings.
 */
package com.calvifen.marmiton.shared.data.repository

import kotlinx.serialization.Serializable
import request.AuthHeaderProvider

class MyWeekRepository(private val restClient: AuthHeaderProvider) {
    @Serializable
    private data class MyWeekUpdateParams(val date: String, val recipes: Collection<String>)
}
