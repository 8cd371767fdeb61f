/*
 * Keeps a capped, most-recent-first history of values in the cache under a string key. Adding a
 * value reads the stored list, puts a timestamped entry in front, drops older entries with the
 * same selector key, trims the list, stores it and emits the value. Recipes keep six entries,
 * deduplicated by id.
 */
package com.calvifen.marmiton.shared.logic.history

import com.calvifen.marmiton.shared.core.cache.CacheRepository
import com.calvifen.marmiton.shared.logic.recipe.RecipeEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flowOf
import kotlinx.datetime.Clock
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer

class HistoryManager(
    private val cacheManager: CacheRepository
) {
    private suspend fun <T> loadHistory(key: String, historySerializer: KSerializer<T>): Flow<List<HistoryEntity<T>>> {
        // The cache is read here, when addRecipe is called, not when the flow is collected; a
        // missing entry becomes an empty list.
        return flowOf(cacheManager.getCached(key, ListSerializer(HistoryEntity.serializer(historySerializer))) ?: listOf())
    }

    // Puts the value first in the stored history, drops entries with the same selector result,
    // keeps at most historyNbItems entries, then emits the value
    private suspend fun <T> loadWithTransform(
        key: String,
        value: T,
        historySerializer: KSerializer<T>,
        historyNbItems: Int,
        selector: (T) -> Any?
    ): Flow<T> {
        val storedHistoryFlow = loadHistory(key, historySerializer)
        return object : Flow<T> {
            override suspend fun collect(collector: FlowCollector<T>) {
                // Each collection reuses that one snapshot, so collecting twice rewrites the
                // history from the same old list.
                storedHistoryFlow.collect(object : FlowCollector<List<HistoryEntity<T>>> {
                    override suspend fun emit(storedHistory: List<HistoryEntity<T>>) {
                        // The new entry comes first, so distinctBy keeps it over older duplicates:
                        // stored ids [3, 5, 7] plus 5 give [5, 3, 7].
                        val history = (listOf(HistoryEntity(Clock.System.now(), value)) + storedHistory)
                            .distinctBy { selector(it.data) }
                            .take(historyNbItems)

                        cacheManager.store(key, history, ListSerializer(HistoryEntity.serializer(historySerializer)))
                        // Emitting after the store means downstream sees the value only once the
                        // cache is updated.
                        collector.emit(value)
                    }
                })
            }
        }
    }

    // RECIPES
    suspend fun addRecipe(recipe: RecipeEntity): Flow<RecipeEntity> =
        loadWithTransform<RecipeEntity>(
            "CacheManager.KEY_HISTORY_RECIPE",
            recipe,
            RecipeEntity.serializer(),
            6,
            { it.id }
        )

    companion object
}
