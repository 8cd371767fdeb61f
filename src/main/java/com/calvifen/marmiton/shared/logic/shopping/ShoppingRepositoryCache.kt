/*
 * Pairs a ShoppingRepository with a CacheRepository, both supplied through the constructor and
 * kept as private read-only properties.
 */
package com.calvifen.marmiton.shared.logic.shopping

import com.calvifen.marmiton.shared.core.cache.CacheRepository
import app.api.ShoppingRepository

class ShoppingRepositoryCache(
    private val shoppingRepository: ShoppingRepository,
    private val cacheManager: CacheRepository
)
