/*
 * Keeps a recipe store and a cache repository as private properties, with no methods.
 */
package com.calvifen.marmiton.shared.logic.resources

import app.api.RecipeStore
import com.calvifen.marmiton.shared.core.cache.CacheRepository

class ResourceManager(private val welroToRepository: RecipeStore, private val cacheManager: CacheRepository)
