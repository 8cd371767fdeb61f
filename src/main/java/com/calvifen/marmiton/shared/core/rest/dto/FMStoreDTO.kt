/*
 * Decodes a store record from JSON into a DTO whose fields may all be absent, then converts it
 * into an FMStoreEntity through toEntity. The nested Availability and Chain types map nested JSON
 * objects. toEntity checks the required values, builds a display name, turns flag strings into
 * booleans and sums the counts. It throws when a required value is missing.
 */
package com.calvifen.marmiton.shared.core.rest.dto

import com.calvifen.marmiton.shared.logic.flymenu.FMStoreEntity
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The fields are private, so only toEntity reads them. The null defaults let decoding succeed when
 * a key is absent from the JSON.
 */
@Serializable
data class FMStoreDTO (
    @SerialName("id") private val id : String? = null,
    @SerialName("name") private val name : String? = null,
    @SerialName("address") private val address : String? = null,
    @SerialName("latitude") private val latitude : Double? = null,
    @SerialName("longitude") private val longitude : Double? = null,
    @SerialName("is_drive") private val is_drive : String? = null,
    @SerialName("is_delivery") private val is_delivery : String? = null,
    @SerialName("distance") private val distance : Double? = null,
    @SerialName("availability") private val availability : Availability? = null,
    @SerialName("city") private val city : String? = null,
    @SerialName("chain_name") private val chain_name : String? = null,
    @SerialName("chain") private val chain : Chain? = null
) {
    /**
     * Store availability DTO
     * @param available available count
     * @param unavailable unavailable count
     */
    @Serializable
    data class Availability(
        @SerialName("available") val available : Int? = null,
        @SerialName("unavailable") val unavailable : Int? = null
    )

    /**
     * Only the logo URL is read from the chain object, and it is passed on as is, even when null.
     */
    @Serializable
    data class Chain(
        @SerialName("logoImgUrl") val logoImgUrl : String? = null
    )

    /**
     * DTO => Entity transformer
     */
    @Throws(Exception::class)
    fun toEntity() : FMStoreEntity {
        /**
         * city, chain_name and chain are optional. Once availability?.available is known to be
         * non-null, availability is smart-cast to non-null, so availability.unavailable can be
         * read without a safe call.
         */
        if (id == null || name == null || address == null || latitude == null || longitude == null || is_drive == null || is_delivery == null || distance == null || availability?.available == null || availability.unavailable == null) {
            // The message embeds the data class toString, which lists every field, including the
            // ones that are null.
            throw Exception("Fail to parse FlyMenu store: $this")
        }

        /**
         * For example, chain_name "Acme" with city "Lyon" gives "Acme Lyon". If either one is null
         * or blank, the raw name is used instead.
         */
        val storeName = if (!city.isNullOrBlank() && !chain_name.isNullOrBlank() ) "$chain_name $city" else name

        /**
         * A flag is true only when its string is exactly "1", so "0" and "true" both give false.
         * The total is available plus unavailable, so 3 and 2 give 5.
         */
        return FMStoreEntity(id, storeName, address, latitude, longitude, is_drive=="1", is_delivery=="1", distance, availability.available, availability.available + availability.unavailable, chain?.logoImgUrl)
    }
}
