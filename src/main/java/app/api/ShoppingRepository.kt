package app.api

import app.rest.RestClient

/**
 * REST client of its feature; the app makes no call through it yet, only the container builds it.
 */
class ShoppingRepository(private val restClient: RestClient)
