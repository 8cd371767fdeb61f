/*
 * Wraps three calls to a remote store-and-cart service, and each follows the same path: build the
 * request data, get an HTTP engine from the RestClient, send the request with basic auth to the
 * URL that computeUrl returns, then parse the raw response text with the shared json format. The
 * class keeps no state between calls, so the caller must carry the store id and product ids
 * forward from one call to the next. The private serializable classes at the end model the two
 * POST bodies.
 */
package com.calvifen.marmiton.shared.data.repository

import com.calvifen.marmiton.shared.core.rest.dto.FMCartIngredientDTO
import com.calvifen.marmiton.shared.core.rest.dto.FMOrderRedirectionDTO
import com.calvifen.marmiton.shared.core.rest.dto.FMStoreDTO

import io.ktor.client.request.basicAuth
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.takeFrom

import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString

import rest.RestClient

import app.serialization.json as jsonFormat

class FlyMenuRepository(private val restClient: RestClient) {

    /**
     * Lists the stores around the given position.
     */
    suspend fun getStores(
        recipeSlugs: List<String>,
        userLatitude: Double,
        userLongitude: Double,
        driveDesired: Boolean?,
        deliveryDesired: Boolean?,
        radius: Int?,
        maxRadius: Int?,
    ): List<FMStoreDTO> {
        // Every value is turned into text with toString, so a null flag or radius is sent as the
        // string "null" rather than dropped. Recipe slugs are joined with commas, so ["quiche",
        // "tarte"] becomes "quiche,tarte", and an empty list gives an empty string.
        val queryParameters = mapOf(
            "lat" to userLatitude.toString(),
            "lon" to userLongitude.toString(),
            "drive" to driveDesired.toString(),
            "delivery" to deliveryDesired.toString(),
            "radius" to radius.toString(),
            "maxRadius" to maxRadius.toString(),
            "recipe_sids" to recipeSlugs.joinToString(","),
        )
        // An engine is requested from restClient on each call, and the credentials come from its
        // login and password fields.
        val httpEngine = restClient.buildHttpEngine()
        val response = httpEngine.get {
            basicAuth(restClient.login, restClient.password)
            url {
                takeFrom(restClient.computeUrl(path = "store/index.php", queryParameters = queryParameters))
            }
        }
        // The response body is read as text and parsed directly as a JSON array of stores.
        return jsonFormat.decodeFromString<List<FMStoreDTO>>(response.bodyAsText())
    }

    /**
     * Fetches the store's products matching the given recipes.
     */
    suspend fun getProducts(
        storeId: String,
        // recipeSlug to nbPers
        recipes: Map<String, Int>,
    ): List<FMCartIngredientDTO> {
        // Each map entry becomes one recipe entry, so "quiche" to 4 yields {recipe_sid: "quiche",
        // nb_pers: 4}, and entries keep the map's iteration order.
        val bodyParam = GetProductsParams(
            store_id = storeId,
            recipes = recipes.map { (recipeSlug, nbPers) -> GetProductsParams.RecipeParams(recipeSlug, nbPers) },
        )
        // No query string is needed here, since all input goes in the JSON body set below,
        // together with the Content-Type header.
        val queryParameters = emptyMap<String, String>()
        val httpEngine = restClient.buildHttpEngine()
        val response = httpEngine.post {
            header(HttpHeaders.ContentType, ContentType.Application.Json)
            basicAuth(restClient.login, restClient.password)
            url {
                takeFrom(
                    restClient.computeUrl(path = "product/productsForRecipes.php", queryParameters = queryParameters)
                )
            }
            setBody(bodyParam)
        }
        return jsonFormat.decodeFromString<List<FMCartIngredientDTO>>(response.bodyAsText())
    }

    /**
     * Builds a cart from the given products and returns the order redirection.
     */
    suspend fun getRedirectionForOrder(
        storeId: String,
        productQuantities: Map<String, Int>,
        driveOrDelivery: Boolean,
        deliveryAddress: String? = null,
        marmitonUserId: String?,
    ): FMOrderRedirectionDTO {
        // A null delivery address is sent as an empty string, and meta is built only when a user
        // id is present, otherwise it stays null.
        val bodyParam = GetRedirectionForOrderParams(
            products = productQuantities.map { (productId, qty) -> GetRedirectionForOrderParams.Product(productId, qty) },
            store_id = storeId,
            // true selects home delivery, false selects drive pick-up
            mode = if (driveOrDelivery) "delivery" else "drive",
            delivery_address = deliveryAddress ?: "",
            meta = if (marmitonUserId != null) GetRedirectionForOrderParams.Meta(marmitonUserId) else null,
        )
        val queryParameters = emptyMap<String, String>()
        val httpEngine = restClient.buildHttpEngine()
        val response = httpEngine.post {
            header(HttpHeaders.ContentType, ContentType.Application.Json)
            basicAuth(restClient.login, restClient.password)
            url {
                takeFrom(
                    restClient.computeUrl(path = "/cart/buildFromProducts.php", queryParameters = queryParameters)
                )
            }
            setBody(bodyParam)
        }
        return jsonFormat.decodeFromString<FMOrderRedirectionDTO>(response.bodyAsText())
    }

    /**
     * Property names are kept in snake_case because they become the JSON keys of the request body.
     */
    @Serializable
    private data class GetProductsParams(
        val store_id: String,
        val recipes: List<RecipeParams>,
    ) {
        @Serializable
        data class RecipeParams(
            val recipe_sid: String,
            val nb_pers: Int,
        )
    }

    /**
     * Request body for building the cart, where mode holds either "delivery" or "drive".
     */
    @Serializable
    private data class GetRedirectionForOrderParams(
        val products: List<Product>,
        val store_id: String,
        val mode: String,
        val delivery_address: String,
        val meta: Meta?,
    ) {
        /**
         * Wrapper that makes the user id travel nested under meta rather than at the top level of
         * the body.
         */
        @Serializable
        data class Meta(
            val marmiton_user_id: String?,
        )

        @Serializable
        data class Product(
            val id: String,
            val qty: Int,
        )
    }
}
